/*
 * Stand-in for the game's server: orders and pay methods. An order is made from a product of
 * ServerState.products and the pay methods of ServerState.payMethods, carries the role the user
 * reported, and stays unpaid until a test calls ServerState.markPaid.
 */
package gameserver;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayRoutes {

    static void register(final GameServer server) {
        server.route("api/pay/create_order", new GameServer.Route() {
            @Override
            public Object handle(GameServer.Request req) throws Exception {
                JSONObject user = req.user();
                ServerState state = server.state;
                String productId = req.param("product_id");
                JSONObject product = state.products.get(productId);
                if (product == null) {
                    throw new GameServer.Refusal(0, "unknown product " + productId);
                }
                JSONObject role = user.optJSONObject("role");
                if (role == null) {
                    role = new JSONObject();
                }
                int seq = state.nextOrderSeq();
                String orderId = String.format("ZV%d%05d", System.currentTimeMillis() / 1000L, seq);
                JSONObject order = new JSONObject()
                        .put("seq", seq)
                        .put("order_id", orderId)
                        .put("cp_order_id", req.param("cp_order_id"))
                        .put("uid", user.getString("uid"))
                        .put("product_id", productId)
                        .put("order_name", product.optString("name"))
                        .put("order_desc", product.optString("desc"))
                        .put("fee", product.optString("fee"))
                        .put("iap", product.optBoolean("iap"))
                        .put("zone_id", role.optString("zone_id"))
                        .put("zone_name", role.optString("zone_name"))
                        .put("role_id", role.optString("role_id"))
                        .put("role_name", role.optString("role_name"))
                        .put("role_level", role.optInt("role_level"))
                        .put("notify_url", req.param("notify_url"))
                        .put("create_time", System.currentTimeMillis() / 1000L)
                        .put("paid", false);
                state.orders.put(orderId, order);
                return new JSONObject()
                        .put("order_id", orderId)
                        .put("order_name", order.getString("order_name"))
                        .put("order_desc", order.getString("order_desc"))
                        .put("fee", order.getString("fee"))
                        .put("product_id", productId)
                        .put("iap", order.getBoolean("iap"))
                        .put("pay_methods", payMethods(state));
            }
        });

        server.route("api/pay/methods", new GameServer.Route() {
            @Override
            public Object handle(GameServer.Request req) throws Exception {
                req.user();
                return new JSONObject()
                        .put("pay_methods", payMethods(server.state))
                        .put("iap", server.state.iapEnabled);
            }
        });
    }

    /** A copy of the pay methods in state. */
    static JSONArray payMethods(ServerState state) throws Exception {
        synchronized (state.payMethods) {
            return new JSONArray(state.payMethods.toString());
        }
    }
}
