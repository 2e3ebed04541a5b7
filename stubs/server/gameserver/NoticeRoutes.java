/*
 * Stand-in for the game's server: the notices shown after login, from ServerState.notices, in their order.
 */
package gameserver;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoticeRoutes {

    static void register(final GameServer server) {
        server.route("api/notice/list", new GameServer.Route() {
            @Override
            public Object handle(GameServer.Request req) throws Exception {
                JSONArray list = new JSONArray();
                synchronized (server.state.notices) {
                    for (JSONObject notice : server.state.notices) {
                        list.put(new JSONObject(notice.toString()));
                    }
                }
                return list;
            }
        });
    }
}
