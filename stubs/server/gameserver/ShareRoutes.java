/*
 * Stand-in for the game's server: the friends a role invited (ServerState.invites, by the inviter's
 * role_id) and the share URL (ServerState.shareUrl).
 */
package gameserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

public class ShareRoutes {

    static void register(final GameServer server) {
        server.route("api/share/invite_list", new GameServer.Route() {
            @Override
            public Object handle(GameServer.Request req) throws Exception {
                req.user();
                String roleId = req.param("role_id");
                if (roleId.isEmpty()) {
                    throw new GameServer.Refusal(0, "missing role_id");
                }
                JSONArray list = new JSONArray();
                List<JSONObject> invited = server.state.invites.get(roleId);
                if (invited != null) {
                    synchronized (invited) {
                        for (JSONObject friend : invited) {
                            list.put(new JSONObject(friend.toString()));
                        }
                    }
                }
                return new JSONObject().put("invite_list", list).put("share_url", server.state.shareUrl);
            }
        });
    }
}
