/*
 * Stand-in for the game's server: binding a Facebook account to the current user and the user's
 * real-name verification. Both are kept on the user JSON in ServerState.users ("facebook_id";
 * "real_name" and "id_number"), where the bind status route and the user's data read them.
 */
package gameserver;

import org.json.JSONObject;

public class BindRoutes {

    static void register(final GameServer server) {
        server.route("api/user/facebook_bind", new GameServer.Route() {
            @Override
            public Object handle(GameServer.Request req) throws Exception {
                JSONObject user = req.user();
                String facebookId = req.param("facebook_id");
                if (facebookId.isEmpty() || req.param("access_token").isEmpty()) {
                    throw new GameServer.Refusal(0, "missing facebook account");
                }
                // 一个 Facebook 账号只能绑定一个用户
                for (JSONObject other : server.state.users.values()) {
                    if (other != user && facebookId.equals(other.optString("facebook_id"))) {
                        throw new GameServer.Refusal(0, "facebook account already bound");
                    }
                }
                String bound = user.optString("facebook_id");
                if (!bound.isEmpty() && !bound.equals(facebookId)) {
                    throw new GameServer.Refusal(0, "user already bound to facebook");
                }
                user.put("facebook_id", facebookId);
                return new JSONObject().put("uid", user.getString("uid")).put("facebook_id", facebookId);
            }
        });

        // SdkService.bingPost: the game's Facebook bind post ("api/?app=sdk.facebook_bangding"), sid and uid
        server.route("api/", new GameServer.Route() {
            @Override
            public Object handle(GameServer.Request req) throws Exception {
                JSONObject bind = new JSONObject().put("sid", req.param("sid")).put("uid", req.param("uid"));
                server.state.gameBinds.add(bind);
                return bind;
            }
        });

        server.route("api/user/real_name", new GameServer.Route() {
            @Override
            public Object handle(GameServer.Request req) throws Exception {
                JSONObject user = req.user();
                String name = req.param("real_name").trim();
                String idNumber = req.param("id_number").trim();
                if (name.isEmpty() || !idNumber.matches("\\d{17}[0-9X]")) {
                    throw new GameServer.Refusal(0, "invalid real name");
                }
                user.put("real_name", name);
                user.put("id_number", idNumber);
                return new JSONObject().put("uid", user.getString("uid")).put("real_name", name);
            }
        });
    }
}
