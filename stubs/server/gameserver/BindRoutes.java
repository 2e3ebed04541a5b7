/*
 * Stand-in for the game's server: binding a Facebook account to the current user and the user's
 * real-name verification. Both are kept on the user JSON in ServerState.users ("facebook_id";
 * "real_name" and "id_number"), where the bind status route and the user's data read them.
 */
package gameserver;

import org.json.JSONObject;

public class BindRoutes {

    static void register(final GameServer server) {
        server.route("api/user/facebook_bind", req -> {
            JSONObject user = req.user();
            String facebookId = req.param("facebook_id");
            if (facebookId.isEmpty() || req.param("access_token").isEmpty()) {
                throw new GameServer.Refusal(0, "missing facebook account");
            }
            bind(server.state, user, "facebook", facebookId);
            return new JSONObject().put("uid", user.getString("uid")).put("facebook_id", facebookId);
        });

        // SdkService.bingPost: the game's Facebook bind post ("api/?app=sdk.facebook_bangding"), sid and uid
        server.route("api/", req -> {
            JSONObject bind = new JSONObject().put("sid", req.param("sid")).put("uid", req.param("uid"));
            server.state.gameBinds.add(bind);
            return bind;
        });

        server.route("api/user/real_name", req -> {
            JSONObject user = req.user();
            String name = req.param("real_name").trim();
            String idNumber = req.param("id_number").trim();
            if (name.isEmpty() || !idNumber.matches("\\d{17}[0-9X]")) {
                throw new GameServer.Refusal(0, "invalid real name");
            }
            user.put("real_name", name);
            user.put("id_number", idNumber);
            return new JSONObject().put("uid", user.getString("uid")).put("real_name", name);
        });
    }

    /** Binds the account ("<site>_id") to the user: one user per account, one account per user. */
    static void bind(ServerState state, JSONObject user, String site, String id) throws Exception {
        String key = site + "_id";
        for (JSONObject other : state.users.values()) {
            if (other != user && id.equals(other.optString(key))) {
                throw new GameServer.Refusal(0, site + " account already bound");
            }
        }
        String bound = user.optString(key);
        if (!bound.isEmpty() && !bound.equals(id)) {
            throw new GameServer.Refusal(0, "user already bound to " + site);
        }
        user.put(key, id);
    }
}
