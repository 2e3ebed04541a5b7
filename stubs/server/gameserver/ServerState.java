/*
 * Stand-in for the game's server: what it holds in memory. The routes read and change it; the
 * start and the tests set it (notices, messages, gifts, switches, refusals, ...). Nothing here is
 * built into the answers.
 */
package gameserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class ServerState {

    private final AtomicInteger nextUid = new AtomicInteger(10001);
    /** Users by uid, as the user JSON the SDK parses. */
    public final Map<String, JSONObject> users = new ConcurrentHashMap<>();
    /** uid by token. */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** Answer codes by request path ("*" for every path), to refuse with 101, 102 or 110. */
    public final Map<String, Integer> refusals = new ConcurrentHashMap<>();
    /** Files served under /files/NAME. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Each request received: its path and form parameters. */
    public final List<JSONObject> requests = Collections.synchronizedList(new ArrayList<JSONObject>());

    public JSONObject userByToken(String token) {
        String uid = token == null ? null : tokens.get(token);
        return uid == null ? null : users.get(uid);
    }

    /** Creates a user of the given type (1 tourist, 0 registered) with a fresh token. */
    public JSONObject newUser(String userName, int userType) throws Exception {
        String uid = String.valueOf(nextUid.getAndIncrement());
        JSONObject user = new JSONObject();
        user.put("uid", uid);
        user.put("username", userName);
        user.put("user_type", userType);
        users.put(uid, user);
        newToken(user);
        return user;
    }

    /** Gives the user a new token; the old one stops working. */
    public String newToken(JSONObject user) throws Exception {
        String old = user.optString("token", null);
        if (old != null) {
            tokens.remove(old);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        user.put("token", token);
        tokens.put(token, user.getString("uid"));
        return token;
    }

    void logRequest(String path, Map<String, String> params) throws Exception {
        requests.add(new JSONObject().put("path", path).put("params", new JSONObject(params)));
    }

    /** The requests received on a path, latest last. */
    public List<JSONObject> requestsTo(String path) {
        List<JSONObject> found = new ArrayList<>();
        synchronized (requests) {
            for (JSONObject request : requests) {
                if (path.equals(request.optString("path"))) {
                    found.add(request.optJSONObject("params"));
                }
            }
        }
        return found;
    }
}
