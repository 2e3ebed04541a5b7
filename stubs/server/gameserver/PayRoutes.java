/*
 * Stand-in for the game's server: orders and pay methods. An order is made from a product of
 * ServerState.products, carries the role the user reported, and stays unpaid until a test calls
 * ServerState.markPaid.
 */
package gameserver;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayRoutes {

    static void register(final GameServer server) {
        final ServerState state = server.state;

        server.route("api/pay/create_order", req -> {
            JSONObject user = req.user();
            String productId = req.param("product_id");
            JSONObject product = state.products.get(productId);
            if (product == null) {
                throw new GameServer.Refusal(0, "unknown product " + productId);
            }
            JSONObject order = newOrder(state, req, user)
                    .put("product_id", productId)
                    .put("order_name", product.optString("name"))
                    .put("order_desc", product.optString("desc"))
                    .put("fee", product.optString("fee"))
                    .put("iap", product.optBoolean("iap"))
                    .put("notify_url", req.param("notify_url"));
            return orderAnswer(state, order);
        });

        server.route("api/pay/methods", req -> {
            req.user();
            return new JSONObject().put("pay_methods", payMethods(state)).put("iap", state.iapEnabled);
        });
    }

    /** A new unpaid order of the user with the reported role; the caller adds the product's fields. */
    static JSONObject newOrder(ServerState state, GameServer.Request req, JSONObject user) throws Exception {
        JSONObject role = user.optJSONObject("role") == null ? new JSONObject() : user.optJSONObject("role");
        int seq = state.nextOrderSeq();
        long now = System.currentTimeMillis() / 1000L;
        return new JSONObject()
                .put("seq", seq)
                .put("order_id", String.format("ZV%d%05d", now, seq))
                .put("cp_order_id", req.param("cp_order_id"))
                .put("uid", user.getString("uid"))
                .put("zone_id", role.optString("zone_id"))
                .put("zone_name", role.optString("zone_name"))
                .put("role_id", role.optString("role_id"))
                .put("role_name", role.optString("role_name"))
                .put("role_level", role.optInt("role_level"))
                .put("create_time", now)
                .put("paid", false);
    }

    /** Keeps the order and answers with it and the pay methods. */
    static JSONObject orderAnswer(ServerState state, JSONObject order) throws Exception {
        state.orders.put(order.getString("order_id"), order);
        String[] names = {"order_id", "order_name", "order_desc", "fee", "product_id", "iap"};
        return new JSONObject(order, names).put("pay_methods", payMethods(state));
    }

    /** A copy of the pay methods in state. */
    static JSONArray payMethods(ServerState state) throws Exception {
        synchronized (state.payMethods) {
            return new JSONArray(state.payMethods.toString());
        }
    }
}
