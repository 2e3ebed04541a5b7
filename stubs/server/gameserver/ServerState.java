/*
 * Stand-in for the game's server: what it holds in memory. The routes read and change it; the
 * start and the tests set it (notices, messages, gifts, switches, refusals, ...).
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
    /** Answer codes by request path, to refuse with 101, 102 or 110. */
    public final Map<String, Integer> refusals = new ConcurrentHashMap<>();
    /** The game's Facebook bind posts (SdkService.bingPost): sid and uid. */
    public final List<JSONObject> gameBinds = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** Files served under /files/NAME. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Each request received: its path and form parameters. */
    public final List<JSONObject> requests = Collections.synchronizedList(new ArrayList<JSONObject>());

    // ---- pay (PayRoutes) ----
    /** Pay methods every order and "api/pay/methods" offer: {"type","api","pay_type"} each. */
    public final JSONArray payMethods = new JSONArray();
    /** Whether in-app purchase is on ("iap" of "api/pay/methods"). */
    public volatile boolean iapEnabled = false;
    /** Products by product_id: {"name","desc","fee" (text such as "6.00"),"iap" (boolean)}; see putProduct. */
    public final Map<String, JSONObject> products = new ConcurrentHashMap<>();
    /** Orders by order_id (see PayRoutes.newOrder); an order stays unpaid until markPaid. */
    public final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    private final AtomicInteger nextOrder = new AtomicInteger(1);

    // ---- tickets, recharge, Google Play purchases (LoginPayRoutes) ----
    /** Tickets by uid: {"id","name","amount","min_amount","expire_time" (s)}, used up once its "order_id" is paid. */
    public final Map<String, List<JSONObject>> tickets = new ConcurrentHashMap<>();
    /** Google Play purchase tokens the server accepts, each with its product_id; a token is good once. */
    public final Map<String, String> validPurchaseTokens = new ConcurrentHashMap<>();

    // ---- notices (NoticeRoutes) ----
    /** Notices "api/notice/list" answers: {"id","type","show_rule","title","content","image_url","url","button_text","action"}. */
    public final List<JSONObject> notices = Collections.synchronizedList(new ArrayList<JSONObject>());

    // ---- share invite (ShareRoutes) ----
    /** Friends each role invited, by the inviter's role_id: {"uid","role_id","role_name","role_level","zone_name"}. */
    public final Map<String, List<JSONObject>> invites = new ConcurrentHashMap<>();
    /** The share URL sent with the invite list. */
    public volatile String shareUrl = "";

    // ---- push (ConfigRoutes) ----
    /** Push tokens received, by device_id: {"push_token","uid","device_id"}. */
    public final Map<String, JSONObject> pushTokens = new ConcurrentHashMap<>();

    // ---- ad config (ConfigRoutes) ----
    /** The ad settings "api/ad/config" answers ("platform","inter",...); the answer adds the paid products. */
    public final JSONObject adConfig = new JSONObject();

    // ---- sdk config (ConfigRoutes) ----
    public volatile boolean facebookEnabled = false;
    public volatile boolean googleEnabled = false;
    /** false turns the optional aggregation plugin off. */
    public volatile boolean pluginEnabled = true;
    public volatile String inviteUrl = "";
    /** Milliseconds. */
    public volatile int timerPeriod = 60 * 1000;
    /** Milliseconds. */
    public volatile int heartbeatInterval = 60 * 1000;
    /** The newest build {"down_url","version","version_code","force_update"} for older clients; see setUpdate. */
    public volatile JSONObject update;

    /** Adds or replaces a product that create_order sells. */
    public void putProduct(String productId, String name, String desc, String fee, boolean iap) throws Exception {
        products.put(productId, new JSONObject().put("name", name).put("desc", desc).put("fee", fee).put("iap", iap));
    }

    /** Marks an order paid (a test's call: nothing else pays an order). Returns false for an unknown order. */
    public boolean markPaid(String orderId) throws Exception {
        JSONObject order = orders.get(orderId);
        if (order == null) {
            return false;
        }
        order.put("paid", true);
        order.put("pay_time", System.currentTimeMillis() / 1000L);
        return true;
    }

    public boolean isPaid(String orderId) {
        JSONObject order = orders.get(orderId);
        return order != null && order.optBoolean("paid");
    }

    /** The orders of a user, oldest first. */
    public List<JSONObject> ordersOf(String uid) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject order : orders.values()) {
            if (uid.equals(order.optString("uid"))) {
                found.add(order);
            }
        }
        Collections.sort(found, (a, b) -> Long.compare(a.optLong("seq"), b.optLong("seq")));
        return found;
    }

    /** The user's latest order, or null. */
    public JSONObject lastOrderOf(String uid) {
        List<JSONObject> list = ordersOf(uid);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /** The next order's sequence number (orders sort by their "seq"). */
    int nextOrderSeq() {
        return nextOrder.getAndIncrement();
    }

    /** Offers an update to clients below versionCode; null downUrl withdraws it. */
    public void setUpdate(String downUrl, String version, int versionCode, boolean force) throws Exception {
        update = downUrl == null ? null : new JSONObject().put("down_url", downUrl).put("version", version)
                .put("version_code", versionCode).put("force_update", force);
    }

    /** A token stops working (as when the server expires a login). */
    public void revokeToken(String token) {
        tokens.remove(token);
    }

    // ---- user center (CenterRoutes) ----
    /** Messages "api/message/list" answers: {"id","title","content","image_url"} ("uid": one user's); see addMessage. */
    public final List<JSONObject> messages = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** Ids of the messages each user has read, by uid. */
    public final Map<String, java.util.Set<String>> readMessages = new ConcurrentHashMap<>();
    /** Gifts "api/gift/list" answers: {"gift_id","name","content","package_name","need"}; see addGift. */
    public final List<JSONObject> gifts = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** Codes not given yet, by gift_id; each is given once. */
    public final Map<String, List<String>> giftCodes = new ConcurrentHashMap<>();
    /** Codes given, by gift_id, then by uid. */
    public final Map<String, Map<String, String>> givenGiftCodes = new ConcurrentHashMap<>();
    /** The last email code sent to each user, by uid: {"email","code"} (what the mail would carry). */
    public final Map<String, JSONObject> emailCodes = new ConcurrentHashMap<>();
    /** Customer service "api/support/info" answers: "email","phone","work_time","url", each optional. */
    public final JSONObject support = new JSONObject();

    /** Adds a message to every user (uid null) or to one user. */
    public void addMessage(String id, String title, String content, String imageUrl, String uid) throws Exception {
        JSONObject message = new JSONObject().put("id", id).put("title", title).put("content", content)
                .put("image_url", imageUrl == null ? "" : imageUrl);
        if (uid != null) {
            message.put("uid", uid);
        }
        messages.add(message);
    }

    /** Adds a gift with its codes; need ("", "bind" or "email") is what the user must have bound to get one. */
    public void addGift(String giftId, String name, String content, String need, String... codes) throws Exception {
        JSONObject gift = new JSONObject().put("gift_id", giftId).put("name", name).put("content", content)
                .put("need", need == null ? "" : need);
        gifts.add(gift);
        List<String> left = Collections.synchronizedList(new ArrayList<String>());
        Collections.addAll(left, codes);
        giftCodes.put(giftId, left);
    }

    public JSONObject userByToken(String token) {
        String uid = token == null ? null : tokens.get(token);
        return uid == null ? null : users.get(uid);
    }

    /** Creates a user of the given type (1 tourist, 0 registered) with a fresh token. */
    public JSONObject newUser(String userName, int userType) throws Exception {
        String uid = String.valueOf(nextUid.getAndIncrement());
        String token = UUID.randomUUID().toString().replace("-", "");
        JSONObject user = new JSONObject().put("uid", uid).put("username", userName).put("user_type", userType)
                .put("token", token);
        users.put(uid, user);
        tokens.put(token, uid);
        return user;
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
