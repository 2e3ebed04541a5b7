/*
 * Stand-in for the game's server: the user's login (tourist and token), bind status and role report.
 * Users are the JSON objects of ServerState.users; the answer is the user JSON UserInfo.parse reads.
 */
package gameserver;

import org.json.JSONObject;

public class UserRoutes {

    /** Code of a token_login whose token the server does not know (any code but 1, 101, 102, 110). */
    public static final int TOKEN_REFUSED = 103;

    static void register(final GameServer server) {
        // 游客登录: 每次都是新的游客账号(注册)
        server.route("api/user/tourist_login", req -> {
            String userName = req.param("username");
            if (userName.isEmpty()) {
                throw new GameServer.Refusal(0, "missing username");
            }
            JSONObject user = server.state.newUser(userName, 1);
            user.put("login_type", 1);
            user.put("device_id", req.param("device_id"));
            return userJson(user);
        });

        // token 登录: 不认识的 token 被拒绝
        server.route("api/user/token_login", req -> {
            JSONObject user = server.state.userByToken(req.param("login_token"));
            if (user == null) {
                throw new GameServer.Refusal(TOKEN_REFUSED, "login expired, please log in again");
            }
            user.put("login_type", 2);
            return userJson(user);
        });

        server.route("api/user/bind_status", req -> {
            JSONObject user = req.user();
            return new JSONObject()
                    .put("facebook", new JSONObject().put("is_bind", isFacebookBound(user)))
                    .put("google", new JSONObject().put("is_bind", isGoogleBound(user)));
        });

        // 角色上报: 保存在用户的 "role" 上, 之后的订单带上它
        server.route("api/user/report_role", req -> {
            JSONObject user = req.user();
            if (req.param("role_id").isEmpty()) {
                throw new GameServer.Refusal(0, "missing role_id");
            }
            int level;
            try {
                level = Integer.parseInt(req.param("role_level"));
            } catch (NumberFormatException e) {
                throw new GameServer.Refusal(0, "bad role_level");
            }
            JSONObject role = new JSONObject()
                    .put("zone_id", req.param("zone_id"))
                    .put("zone_name", req.param("zone_name"))
                    .put("role_id", req.param("role_id"))
                    .put("role_name", req.param("role_name"))
                    .put("role_level", level);
            user.put("role", role);
            return role;
        });
    }

    /** The user JSON as the SDK reads it. */
    static JSONObject userJson(JSONObject user) throws Exception {
        return new JSONObject()
                .put("uid", user.getString("uid"))
                .put("username", user.optString("username"))
                .put("account_name", user.optString("account_name"))
                .put("token", user.optString("token"))
                .put("user_type", user.optInt("user_type"))
                .put("login_type", user.optInt("login_type"))
                .put("avatar", user.optString("avatar"))
                .put("email", user.optString("email"))
                .put("fb_bind", isFacebookBound(user))
                .put("google_bind", isGoogleBound(user));
    }

    static boolean isFacebookBound(JSONObject user) {
        return !user.optString("facebook_id").isEmpty();
    }

    static boolean isGoogleBound(JSONObject user) {
        return !user.optString("google_id").isEmpty();
    }
}
