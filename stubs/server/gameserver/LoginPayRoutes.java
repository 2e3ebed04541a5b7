/*
 * Stand-in for the game's server: one-key registration, paying an order with a pay method, the
 * check of a Google Play purchase, the user's tickets and recharge orders. Only a purchase token a
 * test put in ServerState.validPurchaseTokens marks an order paid.
 */
package gameserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LoginPayRoutes {

    static void register(final GameServer server) {
        final ServerState state = server.state;

        // 一键注册: 服务器生成账号名, 密码由客户端给出
        server.route("api/user/one_key_register", req -> {
            if (req.param("password").length() < 6) {
                throw new GameServer.Refusal(0, "password too short");
            }
            JSONObject user = state.newUser("", 0);
            user.put("username", "zv" + user.getString("uid"));
            user.put("password", req.param("password"));
            user.put("login_type", 1);
            user.put("device_id", req.param("device_id"));
            return UserRoutes.userJson(user);
        });

        // 用支付方式支付订单: 记下支付方式, 回答订单是否已付款
        server.route("api/pay/pay_order", req -> {
            JSONObject order = orderOf(state, req);
            if (!hasPayType(state, req.param("pay_type"))) {
                throw new GameServer.Refusal(0, "unknown pay_type " + req.param("pay_type"));
            }
            order.put("pay_type", req.param("pay_type"));
            return paidAnswer(state, order);
        });

        // Google Play 购买校验: 凭证有效且是该订单的商品时订单记为已付款, 凭证只能用一次
        server.route("api/pay/verify_purchase", req -> {
            JSONObject order = orderOf(state, req);
            String productId = order.optString("product_id");
            String token = req.param("purchase_token");
            if (productId.equals(req.param("product_id")) && state.validPurchaseTokens.remove(token, productId)) {
                order.put("purchase_token", token);
                state.markPaid(order.getString("order_id"));
            }
            return paidAnswer(state, order);
        });

        server.route("api/pay/tickets", req -> {
            JSONArray list = new JSONArray();
            for (JSONObject ticket : usableTickets(state, req.user().getString("uid"))) {
                list.put(new JSONObject(ticket, new String[]{"id", "name", "amount", "min_amount", "expire_time"}));
            }
            return new JSONObject().put("tickets", list);
        });

        // 充值下单: 金额由玩家给出, 可用一张代金券抵扣; 回答与 create_order 相同
        server.route("api/pay/recharge_order", req -> {
            JSONObject user = req.user();
            int amount;
            try {
                amount = Integer.parseInt(req.param("amount"));
            } catch (NumberFormatException e) {
                amount = 0;
            }
            if (amount <= 0) {
                throw new GameServer.Refusal(0, "bad amount");
            }
            JSONObject ticket = null;
            if (!req.param("ticket_id").isEmpty()) {
                for (JSONObject t : usableTickets(state, user.getString("uid"))) {
                    if (t.optString("id").equals(req.param("ticket_id"))) {
                        ticket = t;
                    }
                }
                if (ticket == null || amount < ticket.optDouble("min_amount", 0)) {
                    throw new GameServer.Refusal(0, "ticket cannot be used");
                }
            }
            double fee = Math.max(0, amount - (ticket == null ? 0 : ticket.optDouble("amount", 0)));
            JSONObject order = PayRoutes.newOrder(state, req, user)
                    .put("product_id", "recharge")
                    .put("order_name", "Recharge " + amount)
                    .put("order_desc", ticket == null ? "" : ticket.optString("name"))
                    .put("fee", String.format(Locale.US, "%.2f", fee))
                    .put("amount", amount)
                    .put("ticket_id", req.param("ticket_id"))
                    .put("iap", false);
            if (ticket != null) {
                // 订单付款后代金券即用完
                ticket.put("order_id", order.getString("order_id"));
            }
            return PayRoutes.orderAnswer(state, order);
        });
    }

    /** The request's order ("order_id"), which must be the user's. */
    private static JSONObject orderOf(ServerState state, GameServer.Request req) throws Exception {
        String uid = req.user().getString("uid");
        JSONObject order = state.orders.get(req.param("order_id"));
        if (order == null || !uid.equals(order.optString("uid"))) {
            throw new GameServer.Refusal(0, "unknown order " + req.param("order_id"));
        }
        return order;
    }

    private static JSONObject paidAnswer(ServerState state, JSONObject order) throws Exception {
        String orderId = order.getString("order_id");
        return new JSONObject().put("order_id", orderId).put("paid", state.isPaid(orderId));
    }

    private static boolean hasPayType(ServerState state, String payType) {
        synchronized (state.payMethods) {
            for (int i = 0; i < state.payMethods.length(); i++) {
                JSONObject method = state.payMethods.optJSONObject(i);
                if (method != null && payType.equals(String.valueOf(method.optInt("pay_type")))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The user's tickets that are neither expired nor used by a paid order. */
    private static List<JSONObject> usableTickets(ServerState state, String uid) {
        List<JSONObject> usable = new ArrayList<>();
        List<JSONObject> tickets = state.tickets.get(uid);
        if (tickets == null) {
            return usable;
        }
        long now = System.currentTimeMillis() / 1000L;
        synchronized (tickets) {
            for (JSONObject ticket : tickets) {
                boolean expired = ticket.optLong("expire_time") > 0 && ticket.optLong("expire_time") < now;
                if (!expired && !state.isPaid(ticket.optString("order_id"))) {
                    usable.add(ticket);
                }
            }
        }
        return usable;
    }
}
