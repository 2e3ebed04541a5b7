/*
 * Stand-in for the game's server: the notices shown after login, from ServerState.notices, in their order.
 */
package gameserver;

public class NoticeRoutes {

    static void register(final GameServer server) {
        server.route("api/notice/list", req -> GameServer.copy(server.state.notices));
    }
}
