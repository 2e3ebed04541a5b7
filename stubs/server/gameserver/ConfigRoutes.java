/*
 * Stand-in for the game's server: the SDK's config (switches, invite link, periods, update offer),
 * the ad config and the push tokens, from and into ServerState.
 */
package gameserver;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigRoutes {

    static void register(final GameServer server) {
        final ServerState state = server.state;

        server.route("api/sdk/config", req -> {
            JSONObject config = new JSONObject()
                    .put("facebook", state.facebookEnabled)
                    .put("google", state.googleEnabled)
                    .put("plugin", state.pluginEnabled)
                    .put("invite_url", state.inviteUrl)
                    .put("timer_period", state.timerPeriod)
                    .put("heartbeat_interval", state.heartbeatInterval);
            // 客户端版本低于最新版本时才给出更新
            JSONObject update = state.update;
            if (update != null && update.optInt("version_code") > Integer.parseInt(req.param("version_code"))) {
                config.put("update", new JSONObject(update.toString()));
            }
            return config;
        });

        server.route("api/ad/config", req -> {
            JSONObject answer;
            synchronized (state.adConfig) {
                answer = new JSONObject(state.adConfig.toString());
            }
            // 用户已购买的商品
            JSONArray bought = new JSONArray();
            JSONObject user = state.userByToken(req.param("token"));
            if (user != null) {
                for (JSONObject order : state.ordersOf(user.getString("uid"))) {
                    if (order.optBoolean("paid")) {
                        bought.put(new JSONObject().put("cp_product_id", order.optString("product_id")));
                    }
                }
            }
            answer.put("order_list", new JSONObject().put("list", bought));
            return answer;
        });

        server.route("api/push/key", req -> {
            String pushToken = req.param("push_token");
            if (pushToken.isEmpty()) {
                throw new GameServer.Refusal(0, "missing push_token");
            }
            JSONObject user = state.userByToken(req.param("token"));
            JSONObject entry = new JSONObject()
                    .put("push_token", pushToken)
                    .put("device_id", req.param("device_id"))
                    .put("uid", user == null ? "" : user.getString("uid"));
            state.pushTokens.put(req.param("device_id"), entry);
            return entry;
        });
    }
}
