/*
 * Stand-in for the game's server: what the user center's screens ask for. Messages (with each user's
 * read marks), the user's paid orders as pay records, gifts and their codes, email binding with a
 * code, customer service contacts and Google binding ("google_id" on the user JSON, where the bind
 * status reads it), all from ServerState.
 */
package gameserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class CenterRoutes {

    /** Code of a gift code asked for without the bound Facebook or Google account the gift needs. */
    public static final int GIFT_NEEDS_BIND = 201;
    /** Code of a gift code asked for without the bound email the gift needs. */
    public static final int GIFT_NEEDS_EMAIL = 202;

    private static final Random random = new Random();

    static void register(final GameServer server) {
        final ServerState state = server.state;

        // 站内消息: 给所有人的和只给这个用户的, 带已读标记
        server.route("api/message/list", req -> {
            String uid = req.user().getString("uid");
            Set<String> read = state.readMessages.get(uid);
            JSONArray list = new JSONArray();
            synchronized (state.messages) {
                for (JSONObject message : state.messages) {
                    if (!isFor(message, uid)) {
                        continue;
                    }
                    JSONObject item = new JSONObject(message.toString());
                    item.remove("uid");
                    item.put("is_read", read != null && read.contains(message.optString("id")) ? 1 : 0);
                    list.put(item);
                }
            }
            return list;
        });

        server.route("api/message/read", req -> {
            String uid = req.user().getString("uid");
            String id = req.param("message_id");
            synchronized (state.messages) {
                for (JSONObject message : state.messages) {
                    if (id.equals(message.optString("id")) && isFor(message, uid)) {
                        state.readMessages.computeIfAbsent(uid, k -> ConcurrentHashMap.<String>newKeySet()).add(id);
                        return new JSONObject().put("message_id", id).put("is_read", 1);
                    }
                }
            }
            throw new GameServer.Refusal(0, "no such message");
        });

        // 充值记录: 用户已付款的订单, 新的在前
        server.route("api/pay/records", req -> {
            List<JSONObject> orders = state.ordersOf(req.user().getString("uid"));
            JSONArray list = new JSONArray();
            for (int i = orders.size() - 1; i >= 0; i--) {
                JSONObject order = orders.get(i);
                if (!order.optBoolean("paid")) {
                    continue;
                }
                list.put(new JSONObject()
                        .put("order_id", order.optString("order_id"))
                        .put("product_name", order.optString("order_name"))
                        .put("amount", order.optString("fee"))
                        .put("pay_time", order.optLong("pay_time")));
            }
            return list;
        });

        // 礼包: 已领取的带上这个用户的兑换码
        server.route("api/gift/list", req -> {
            String uid = req.user().getString("uid");
            JSONArray list = new JSONArray();
            synchronized (state.gifts) {
                for (JSONObject gift : state.gifts) {
                    Map<String, String> given = state.givenGiftCodes.get(gift.optString("gift_id"));
                    String code = given == null ? null : given.get(uid);
                    list.put(new JSONObject()
                            .put("gift_id", gift.optString("gift_id"))
                            .put("name", gift.optString("name"))
                            .put("content", gift.optString("content"))
                            .put("package_name", gift.optString("package_name"))
                            .put("code", code == null ? "" : code));
                }
            }
            return list;
        });

        server.route("api/gift/get_code", req -> {
            JSONObject user = req.user();
            String uid = user.getString("uid");
            String giftId = req.param("gift_id");
            JSONObject gift = null;
            synchronized (state.gifts) {
                for (JSONObject each : state.gifts) {
                    if (giftId.equals(each.optString("gift_id"))) {
                        gift = each;
                    }
                }
            }
            if (gift == null) {
                throw new GameServer.Refusal(0, "no such gift");
            }
            Map<String, String> given = state.givenGiftCodes.computeIfAbsent(giftId, k -> new ConcurrentHashMap<>());
            synchronized (given) {
                String code = given.get(uid);
                if (code == null) {
                    String need = gift.optString("need");
                    if ("bind".equals(need) && !UserRoutes.isFacebookBound(user) && !UserRoutes.isGoogleBound(user)) {
                        throw new GameServer.Refusal(GIFT_NEEDS_BIND, "bind an account to get this gift");
                    }
                    if ("email".equals(need) && user.optString("email").isEmpty()) {
                        throw new GameServer.Refusal(GIFT_NEEDS_EMAIL, "bind an email to get this gift");
                    }
                    List<String> left = state.giftCodes.get(giftId);
                    if (left == null || left.isEmpty()) {
                        throw new GameServer.Refusal(0, "no codes left");
                    }
                    code = left.remove(0);
                    given.put(uid, code);
                }
                return new JSONObject().put("gift_id", giftId).put("code", code);
            }
        });

        // 邮箱绑定: 先发验证码, 再用验证码绑定
        server.route("api/user/send_email_code", req -> {
            JSONObject user = req.user();
            String email = req.param("email").trim();
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                throw new GameServer.Refusal(0, "invalid email");
            }
            for (JSONObject other : state.users.values()) {
                if (other != user && email.equalsIgnoreCase(other.optString("email"))) {
                    throw new GameServer.Refusal(0, "email already bound");
                }
            }
            String code = String.format("%06d", random.nextInt(1000000));
            state.emailCodes.put(user.getString("uid"), new JSONObject().put("email", email).put("code", code));
            return new JSONObject().put("email", email);
        });

        server.route("api/user/bind_email", req -> {
            JSONObject user = req.user();
            String email = req.param("email").trim();
            JSONObject sent = state.emailCodes.get(user.getString("uid"));
            if (sent == null || !sent.getString("email").equals(email)
                    || !sent.getString("code").equals(req.param("code").trim())) {
                throw new GameServer.Refusal(0, "wrong code");
            }
            state.emailCodes.remove(user.getString("uid"));
            user.put("email", email);
            return UserRoutes.userJson(user);
        });

        server.route("api/support/info", req -> {
            synchronized (state.support) {
                return new JSONObject(state.support.toString());
            }
        });

        // Google 绑定: 一个 Google 账号只能绑定一个用户
        server.route("api/user/google_bind", req -> {
            JSONObject user = req.user();
            String googleId = req.param("google_id");
            if (googleId.isEmpty()) {
                throw new GameServer.Refusal(0, "missing google account");
            }
            BindRoutes.bind(state, user, "google", googleId);
            user.put("google_email", req.param("email"));
            return new JSONObject().put("uid", user.getString("uid")).put("google_id", googleId);
        });
    }

    /** Whether a message goes to this user: it names no user, or this one. */
    private static boolean isFor(JSONObject message, String uid) {
        String to = message.optString("uid");
        return to.isEmpty() || to.equals(uid);
    }
}
