/*
 * Stand-in for the game's server: the friends a role invited (ServerState.invites, by the inviter's
 * role_id) and the share URL (ServerState.shareUrl).
 */
package gameserver;

import org.json.JSONObject;

public class ShareRoutes {

    static void register(final GameServer server) {
        server.route("api/share/invite_list", req -> {
            req.user();
            String roleId = req.param("role_id");
            if (roleId.isEmpty()) {
                throw new GameServer.Refusal(0, "missing role_id");
            }
            return new JSONObject().put("invite_list", GameServer.copy(server.state.invites.get(roleId)))
                    .put("share_url", server.state.shareUrl);
        });
    }
}
