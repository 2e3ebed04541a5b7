/*
 * Stand-in for the game's server: an HTTP server on this machine that answers the SDK's form POSTs
 * from its own in-memory state (ServerState), in the envelope ResponseHandler reads
 * ({"code":..,"msg":..,"data":..}), and serves the files put in its state under /files/.
 * Routes are registered by area (UserRoutes, PayRoutes, ...); what it holds is set by the start and the tests.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class GameServer {

    /** One request's form parameters and the user its token names. */
    public static class Request {
        private final Map<String, String> params;
        private final ServerState state;

        Request(Map<String, String> params, ServerState state) {
            this.params = params;
            this.state = state;
        }

        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        /** The user of the request's "token" parameter; refuses with code 102 when there is none. */
        public JSONObject user() throws Refusal {
            JSONObject user = state.userByToken(param("token"));
            if (user == null) {
                throw new Refusal(102, "");
            }
            return user;
        }
    }

    /** Thrown by a route to answer with another code than 1. */
    public static class Refusal extends Exception {
        public final int code;

        public Refusal(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public interface Route {
        /** Returns the answer's data: a JSONObject, a JSONArray or a String. */
        Object handle(Request request) throws Exception;
    }

    public final ServerState state = new ServerState();
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private HttpServer http;

    public GameServer() {
        UserRoutes.register(this);
        PayRoutes.register(this);
        NoticeRoutes.register(this);
        ShareRoutes.register(this);
        ConfigRoutes.register(this);
        BindRoutes.register(this);
        CenterRoutes.register(this);
        LoginPayRoutes.register(this);
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    public void start(int port) throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::handle);
        http.start();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            if (path.startsWith("files/")) {
                byte[] file = state.files.get(path.substring("files/".length()));
                send(exchange, file == null ? 404 : 200, file == null ? new byte[0] : file);
                return;
            }
            Map<String, String> params = parseForm(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
            state.requests.add(new JSONObject().put("path", path).put("params", new JSONObject(params)));
            JSONObject answer = new JSONObject();
            Integer refused = state.refusals.get(path);
            Route route = routes.get(path);
            try {
                if (refused != null) {
                    throw new Refusal(refused, "");
                }
                if (route == null) {
                    send(exchange, 404, ("no route " + path).getBytes("UTF-8"));
                    return;
                }
                answer.put("code", 1).put("msg", "ok").put("data", route.handle(new Request(params, state)));
            } catch (Refusal refusal) {
                answer.put("code", refusal.code).put("msg", refusal.getMessage()).put("data", refusal.getMessage());
            }
            send(exchange, 200, answer.toString().getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, String.valueOf(e).getBytes("UTF-8"));
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** A copy of a list in state (null: none), so an answer never shares the state's objects. */
    static JSONArray copy(List<JSONObject> list) throws Exception {
        JSONArray copy = new JSONArray();
        if (list != null) {
            synchronized (list) {
                for (JSONObject item : list) {
                    copy.put(new JSONObject(item.toString()));
                }
            }
        }
        return copy;
    }

    private static Map<String, String> parseForm(String body) throws Exception {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }
}
