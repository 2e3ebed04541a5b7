package org.cocos2dx.javascript.example;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.inspector.WindowInspector;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.zenvono.commonapi.net.ApiRequest;
import com.zenvono.commonapi.net.RequestCallback;
import com.zenvono.pay.ZenvoNoSDK;
import com.zenvono.pay.service.MyFirebaseMessagingService;

import gameserver.GameServer;

import org.cocos2dx.javascript.App;
import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.GoogleDownloadActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.cocos2dx.service.GoogleDownloadAlarmReceiver;
import org.cocos2dx.service.GoogleObbUtil;
import org.cocos2dx.service.SdkService;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringJoiner;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: plays the host around the game and nothing more. It starts the game's server stand-in
 * (port from assets/zenvono_sdk.properties), launches the app under Robolectric as Android would
 * (App, then the launcher AppActivity), then reads one command a line ("help" lists them) and,
 * once the SDK's requests are done, prints what came back: scripts that reached the engine
 * stand-in, screens and dialogs with their views, toasts, notifications, SdkService's log, the
 * requests the server got and what the stand-ins under stubs/java record.
 */
public class GameHost {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(Session.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Robolectric runs the session as its one "test"; the name keeps surefire away from it. */
    @RunWith(RobolectricTestRunner.class)
    @Config(sdk = 35, application = App.class)
    public static class Session {
        @Test
        public void play() throws Exception {
            new GameHost().play();
        }
    }

    interface Command {
        void run(String arg) throws Exception;
    }

    private static final List<String> COMMON_PARAMS = Arrays.asList("app_id", "channel_id", "device_id", "token");
    private final Map<String, Command> commands = new LinkedHashMap<>();
    private final StringBuilder help = new StringBuilder();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Who started each activity for a result, and with which request code. */
    private final Map<Activity, Object[]> callers = new IdentityHashMap<>();
    private final Map<String, Integer> printed = new HashMap<>();
    private final Map<String, String> printedMaps = new HashMap<>();
    private final Set<Object> seen = Collections.newSetFromMap(new IdentityHashMap<>());
    private List<View> windows = new ArrayList<>();
    private final Map<View, String> labels = new IdentityHashMap<>();
    private Application app;
    private GameServer server;
    private volatile boolean quitting;

    void play() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Properties settings = new Properties();
        settings.load(app.getAssets().open("zenvono_sdk.properties"));
        server = new GameServer();
        server.start(new URL(settings.getProperty("server_url")).getPort());
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            if (!quitting) {
                System.out.println("(the game ended the process)");
            }
        }));
        defineCommands();
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        settle();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        boolean echo = System.console() == null;
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+", 2);
            if (words[0].isEmpty() || words[0].startsWith("#")) {
                continue;
            }
            if (echo) {
                System.out.println("> " + line.trim());
            }
            if (words[0].equals("quit")) {
                break;
            }
            Command command = commands.get(words[0]);
            try {
                if (command == null) {
                    System.out.println("unknown command; try help");
                } else {
                    command.run(words.length > 1 ? words[1] : "");
                }
                settle();
            } catch (Throwable e) {
                System.out.println("error: " + e);
            }
        }
        quitting = true;
        server.stop();
    }

    private void on(String usage, Command command) {
        commands.put(usage.split(" ")[0], command);
        help.append("  ").append(usage).append('\n');
    }

    private void defineCommands() {
        SdkService sdk = SdkService.getInstance();
        // the game's script calling SdkService
        on("doLogin", a -> sdk.doLogin());
        on("doSwitchLogin", a -> sdk.doSwitchLogin());
        on("doLogout", a -> sdk.doLogout());
        on("doPay {\"serverId\":..,\"uid\":..,\"callBackInfo\":..,\"proid\":..}", a -> sdk.doPay(new JSONObject(a)));
        on("doSubmit {\"key\":\"loginGameRole|playerLvup\",\"val\":\"{..role JSON as a string..}\"}", a -> sdk.doSubmit(new JSONObject(a)));
        on("setCpEvent {\"key\":\"C1\"}", a -> sdk.setCpEvent(new JSONObject(a)));
        on("showUserCenter", a -> sdk.showUserCenter());
        on("fbBind", a -> sdk.fbBind());
        on("kefu", a -> sdk.kefu());
        on("doBcak", a -> sdk.doBcak());
        on("doExit", a -> sdk.doExit());
        on("bingPost", a -> System.out.println("bingPost: " + SdkService.bingPost()));
        on("isIsSdkInit", a -> System.out.println("isIsSdkInit: " + sdk.isIsSdkInit()));
        // a game's Java calling ZenvoNoSDK
        on("getOpenId", a -> System.out.println("getOpenId: \"" + ZenvoNoSDK.getOpenId() + "\""));
        on("isLogin", a -> System.out.println("isLogin: " + ZenvoNoSDK.isLogin()));
        on("getSdkVersion", a -> System.out.println("getSdkVersion: " + ZenvoNoSDK.getSdkVersion()));
        on("isDebugMode", a -> System.out.println("isDebugMode: " + ZenvoNoSDK.isDebugMode()));
        on("setDebugMode true|false", a -> ZenvoNoSDK.setDebugMode(Boolean.parseBoolean(a)));
        on("onEvent <type> [{params}]", a -> {
            String[] w = a.split("\\s+", 2);
            Map<String, String> params = new HashMap<>();
            JSONObject json = new JSONObject(w.length > 1 ? w[1] : "{}");
            json.keys().forEachRemaining(k -> params.put(k, json.optString(k)));
            ZenvoNoSDK.onEvent(game(), w[0], params);
        });
        on("showShareInviteRequest <url>", a -> ZenvoNoSDK.showShareInviteRequest(game(), a, new RequestCallback<Object>() {
            public void beginOnNetWork() {
                System.out.println("callback: beginOnNetWork");
            }

            public void succeedOnResult(Object result) {
                System.out.println("callback: succeedOnResult " + format(result, true));
            }

            public void failedOnError(int code, String msg) {
                System.out.println("callback: failedOnError " + code + " " + msg);
            }
        }));
        on("showFacebookShare <link> | <imageUri> <text> | bitmap", a -> {
            String[] w = a.split("\\s+", 2);
            if (a.equals("bitmap")) {
                ZenvoNoSDK.showFacebookShare(game(), Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
            } else if (w.length > 1) {
                ZenvoNoSDK.showFacebookShare(game(), Uri.parse(w[0]), w[1]);
            } else {
                ZenvoNoSDK.showFacebookShare(game(), a);
            }
        });
        // the player on the top screen
        on("show", a -> windows().forEach(this::printWindow));
        on("click <viewId>|\"text\" [n]", a -> click(find(a)));
        on("type <viewId> <text>", a -> {
            String[] w = a.trim().split("\\s+", 2);
            ((TextView) find(w[0])).setText(w.length > 1 ? w[1] : "");
        });
        on("drag <dx> <dy>  (the float ball; drag 0 0 is a tap)", a -> drag(a.split("\\s+")));
        on("back", a -> {
            Dialog dialog = dialogOf(windows().isEmpty() ? null : windows().get(windows().size() - 1));
            if (dialog != null) {
                dialog.onBackPressed();
            } else {
                top().onBackPressed();
            }
        });
        // Android and the push service
        on("grant", a -> answerPermission(true));
        on("deny", a -> answerPermission(false));
        on("push {\"title\":..,\"body\":..,\"type\":\"1\",\"msg\":..}", a -> {
            JSONObject json = new JSONObject(a);
            Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("from", "fcm");
            json.keys().forEachRemaining(k -> intent.putExtra(k.equals("title") || k.equals("body")
                    ? "gcm.notification." + k : k, json.optString(k)));
            Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1).destroy();
        });
        on("pushtoken <token>", a -> Robolectric.buildService(MyFirebaseMessagingService.class,
                new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", a)).create().startCommand(0, 1).destroy());
        on("putobb  (the expansion file of this version, with its version marker)", a -> putObb());
        on("openobb  (starts GoogleDownloadActivity, then lists the files folder)", a -> {
            start(new Intent(app, GoogleDownloadActivity.class));
            settle();
            try (Stream<Path> files = Files.walk(app.getFilesDir().toPath())) {
                System.out.println("files: " + files.filter(Files::isRegularFile)
                        .map(p -> app.getFilesDir().toPath().relativize(p).toString()).sorted().collect(Collectors.toList()));
            }
        });
        on("alarm", a -> new GoogleDownloadAlarmReceiver().onReceive(app, new Intent(app, GoogleDownloadAlarmReceiver.class)));
        on("wait <seconds>  (advances the main looper clock)", a ->
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (Double.parseDouble(a) * 1000))));
        // the server stand-in's state
        on("server [<field> [<key>] <value|JSON|off>]", this::server);
        on("help", a -> System.out.print(help));
        help.append("  quit\n");
    }

    // ---- Android's part: activities started, finished, brought back ----

    private Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** The game's own activity, the one a game passes to ZenvoNoSDK. */
    private Activity game() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get() instanceof AppActivity) {
                return stack.get(i).get();
            }
        }
        return top();
    }

    private void start(Intent intent) {
        app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Starts what was asked for and closes what finished; true when something changed. */
    private boolean updateStack() throws Exception {
        boolean changed = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            Activity activity = controller.get();
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                continue;
            }
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            if (!activity.isDestroyed()) {
                (wasTop ? controller.pause().stop() : controller).destroy();
            }
            Object[] caller = callers.remove(activity);
            if (caller != null && !((Activity) caller[0]).isDestroyed()) {
                shadowOf((Activity) caller[0]).callOnActivityResult((Integer) caller[1],
                        shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
            }
            if (wasTop && !stack.isEmpty()) {
                stack.get(stack.size() - 1).restart().resume();
            }
            changed = true;
        }
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(app).getNextStartedActivityForResult()) != null) {
            changed = true;
            Intent intent = next.intent;
            if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
                System.out.println("permission request (grant or deny): " + Arrays.toString(
                        intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")));
                continue;
            } else if (intent.getComponent() == null) {
                System.out.println("intent (outside the app): " + intent.toUri(0));
                continue;
            }
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName(), true,
                    getClass().getClassLoader()).asSubclass(Activity.class);
            Activity below = top();
            if (below != null) {
                stack.get(stack.size() - 1).pause();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            stack.add(controller);
            if (next.requestCode >= 0 && below != null) {
                callers.put(controller.get(), new Object[]{below, next.requestCode});
            }
            controller.create();
            if (!controller.get().isFinishing()) {
                controller.start().postCreate(null).resume().visible();
            }
            if (below != null) {
                stack.get(stack.indexOf(controller) - 1).stop();
            }
        }
        return changed;
    }

    /** Runs the main looper until the SDK's requests are answered and no screen is pending, then reports. */
    private void settle() throws Exception {
        for (int i = 0, quiet = 0; quiet < 3 && i < 3000; i++) {
            try {
                shadowOf(Looper.getMainLooper()).idle();
            } catch (Throwable e) {
                System.out.println("error on the main thread: " + e);
            }
            boolean changed = updateStack();
            quiet = ApiRequest.isIdle() && !changed ? quiet + 1 : 0;
            Thread.sleep(10);
        }
        report();
    }

    // ---- what came back ----

    private void report() throws Exception {
        news("js", Cocos2dxJavascriptJavaBridge.scripts, s -> s);
        news("log", ShadowLog.getLogsForTag("SdkService"), item -> item.msg);
        news("server <-", server.state.requests, r -> {
            JSONObject all = r.optJSONObject("params");
            Map<String, Object> params = new TreeMap<>();
            all.keys().forEachRemaining(k -> params.put(k, all.opt(k)));
            params.keySet().removeAll(COMMON_PARAMS);
            return r.optString("path") + " " + new JSONObject(params);
        });
        news("toast", shadowOf(app).getShownToasts(), toast -> {
            Object text = ReflectionHelpers.getField(shadowOf(toast), "text");
            return text != null ? text.toString() : toast.getView() == null ? "" : texts(toast.getView());
        });
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            if (seen.add(n)) {
                System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
        records();
        List<View> now = windows();
        for (View old : windows) {
            if (!now.contains(old)) {
                boolean behind = WindowInspector.getGlobalWindowViews().contains(old);
                System.out.println((behind ? "behind: " : "closed: ") + labels.remove(old).split(" at ")[0]);
            }
        }
        for (View window : now) {
            if (!windows.contains(window)) {
                printWindow(window);
            }
            labels.put(window, label(window));
        }
        windows = now;
    }

    private <T> void news(String label, List<T> list, java.util.function.Function<T, String> text) {
        List<T> copy;
        synchronized (list) {
            copy = new ArrayList<>(list);
        }
        for (int i = printed.getOrDefault(label, 0); i < copy.size(); i++) {
            System.out.println(label + ": " + text.apply(copy.get(i)));
        }
        printed.put(label, copy.size());
    }

    /** What the stand-ins under stubs/java keep in their public static lists and maps. */
    private void records() throws Exception {
        Path root = Paths.get(System.getProperty("user.dir"), "stubs", "java");
        if (!Files.isDirectory(root)) {
            return;
        }
        List<String> names;
        try (Stream<Path> files = Files.walk(root)) {
            names = files.filter(p -> p.toString().endsWith(".java")).map(p -> root.relativize(p).toString()
                    .replace(".java", "").replace(File.separatorChar, '.')).sorted().collect(Collectors.toList());
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String name : names) {
            if (!name.startsWith("org.cocos2dx.lib.")) {
                Class<?> type = Class.forName(name, false, getClass().getClassLoader());
                classes.add(type);
                classes.addAll(Arrays.asList(type.getDeclaredClasses()));
            }
        }
        for (Class<?> type : classes) {
            for (Field field : type.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) || !Modifier.isPublic(field.getModifiers())) {
                    continue;
                }
                String label = "record " + type.getName().substring(type.getName().lastIndexOf('.') + 1) + "." + field.getName();
                Object value = field.get(null);
                if (value instanceof List) {
                    news(label, (List<?>) value, item -> format(item, true));
                } else if (value instanceof Map) {
                    Map<?, ?> copy;
                    synchronized (value) {
                        copy = new LinkedHashMap<>((Map<?, ?>) value);
                    }
                    for (Map.Entry<?, ?> entry : copy.entrySet()) {
                        String key = label + "[" + entry.getKey() + "]";
                        String shown = format(entry.getValue(), true);
                        if (!shown.equals(printedMaps.put(key, shown))) {
                            System.out.println(key + ": " + shown);
                        }
                    }
                }
            }
        }
    }

    private String format(Object o, boolean fields) {
        if (o instanceof byte[]) {
            return ((byte[]) o).length + " bytes";
        } else if (o instanceof Object[]) {
            return Arrays.deepToString((Object[]) o);
        } else if (o instanceof Intent) {
            return ((Intent) o).toUri(0);
        } else if (o instanceof Class) {
            return ((Class<?>) o).getSimpleName();
        } else if (o == null || !o.toString().startsWith(o.getClass().getName() + "@") || !fields) {
            return String.valueOf(o);
        }
        StringJoiner joiner = new StringJoiner(", ", o.getClass().getSimpleName() + "{", "}");
        for (Field field : o.getClass().getFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                try {
                    joiner.add(field.getName() + "=" + format(field.get(o), false));
                } catch (IllegalAccessException ignored) {
                }
            }
        }
        return joiner.toString();
    }

    // ---- windows and views ----

    /** The windows on screen: the top activity's own and those above it (dialogs, the float ball). */
    private List<View> windows() {
        Activity top = top();
        List<View> found = new ArrayList<>();
        if (top == null) {
            return found;
        }
        for (View root : WindowInspector.getGlobalWindowViews()) {
            Dialog dialog = dialogOf(root);
            Context context = root == top.getWindow().peekDecorView() ? top
                    : dialog != null ? dialog.getContext() : root.getContext();
            while (context instanceof ContextWrapper && !(context instanceof Activity)) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (context == top) {
                found.add(root);
            }
        }
        return found;
    }

    private Dialog dialogOf(View root) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (root != null && dialog.getWindow() != null && dialog.getWindow().peekDecorView() == root) {
                return dialog;
            }
        }
        return null;
    }

    private String label(View root) {
        Activity top = top();
        Dialog dialog = dialogOf(root);
        if (top != null && root == top.getWindow().peekDecorView()) {
            return "screen " + name(top.getClass());
        } else if (dialog != null) {
            return "dialog " + name(dialog.getClass());
        }
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
        return "window " + name(root.getClass()) + " at " + params.x + "," + params.y
                + (root.getVisibility() == View.VISIBLE ? "" : " (hidden)");
    }

    private static String name(Class<?> type) {
        return type.getSimpleName().isEmpty() ? type.getName().substring(type.getName().lastIndexOf('.') + 1) : type.getSimpleName();
    }

    private void printWindow(View root) {
        System.out.println(label(root));
        printViews(root, "  ", true);
    }

    private void printViews(View view, String indent, boolean root) {
        if (!root && view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = idName(view);
        String text = view instanceof WebView ? web(shadowOf((WebView) view)) : view instanceof TextView ? "\"" + ((TextView) view).getText() + "\"" : "";
        if (view instanceof EditText && ((EditText) view).getText().length() == 0 && ((EditText) view).getHint() != null) {
            text += " (hint \"" + ((EditText) view).getHint() + "\")";
        }
        if (view instanceof CompoundButton) {
            text += ((CompoundButton) view).isChecked() ? " [on]" : " [off]";
        }
        if (!view.isEnabled()) {
            text += " [disabled]";
        }
        boolean shown = id != null || !text.isEmpty() && !text.equals("\"\"");
        if (shown) {
            System.out.println(indent + (id != null ? "#" + id + " " : "") + name(view.getClass()) + " " + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printViews(((ViewGroup) view).getChildAt(i), shown ? indent + "  " : indent, false);
            }
        }
    }

    private static String web(ShadowWebView web) {
        return web.getLastLoadedUrl() != null ? "url " + web.getLastLoadedUrl()
                : web.getLastLoadDataWithBaseURL() != null ? "html " + web.getLastLoadDataWithBaseURL().data
                : web.getLastLoadData() != null ? "html " + web.getLastLoadData().data : "";
    }

    /** The id's resource entry name; generated ids (no package byte) have none. */
    private static String idName(View view) {
        try {
            return view.getId() == View.NO_ID || (view.getId() >>> 24) == 0 ? null : view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return null;
        }
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringJoiner joiner = new StringJoiner(" ");
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                joiner.add(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return joiner.toString().trim();
    }

    /** The n-th (from 0) shown view with that id (or "text"), searching the top window first. */
    private View find(String arg) {
        arg = arg.trim();
        int split = arg.startsWith("\"") ? arg.indexOf('"', 1) + 1 : arg.indexOf(' ') < 0 ? arg.length() : arg.indexOf(' ');
        String key = arg.substring(0, split > 0 ? split : arg.length());
        String rest = arg.substring(key.length()).trim();
        int wanted = rest.matches("\\d+") ? Integer.parseInt(rest) : 0;
        List<View> found = new ArrayList<>();
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            if (roots.get(i).getVisibility() == View.VISIBLE) {
                collect(roots.get(i), key, found);
            }
        }
        if (found.size() <= wanted) {
            throw new IllegalArgumentException("no view " + key + (wanted > 0 ? " " + wanted : "") + " on screen");
        }
        return found.get(wanted);
    }

    private void collect(View view, String key, List<View> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (key.equals(idName(view)) || view instanceof TextView && key.equals("\"" + ((TextView) view).getText() + "\"")) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), key, found);
            }
        }
    }

    /** A tap: the view's own click, or the row's item click in a list. */
    private void click(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.hasOnClickListeners() || v instanceof CompoundButton) {
                v.performClick();
                return;
            }
            ViewParent parent = v.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        view.performClick();
    }

    /** Touches the float ball: down, moves by dx,dy, up (raw coordinates are screen coordinates). */
    private void drag(String[] d) {
        View ball = find("iv_float_ball");
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) ball.getRootView().getLayoutParams();
        float x = at.x + 10, y = at.y + 10, dx = Float.parseFloat(d[0]), dy = Float.parseFloat(d.length > 1 ? d[1] : "0");
        long down = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] steps = {0, 0.5f, 1, 1};
        for (int i = 0; i < actions.length; i++) {
            if (actions[i] == MotionEvent.ACTION_MOVE && dx == 0 && dy == 0) {
                continue;
            }
            MotionEvent event = MotionEvent.obtain(down, down + i * 50, actions[i], x + dx * steps[i], y + dy * steps[i], 0);
            event.offsetLocation(-at.x, -at.y);
            ball.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    private void answerPermission(boolean granted) {
        ShadowActivity.PermissionsRequest request = top() == null ? null : shadowOf(top()).getLastRequestedPermission();
        if (request == null || !seen.add(request)) {
            System.out.println("no permission request is waiting");
            return;
        }
        if (granted) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        } else {
            shadowOf(app).denyPermissions(request.requestedPermissions);
        }
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        System.out.println((granted ? "granted: " : "denied: ") + Arrays.toString(request.requestedPermissions));
        top().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    private void putObb() throws Exception {
        File obb = new File(GoogleObbUtil.getObbFilePath(app));
        obb.getParentFile().mkdirs();
        int versionCode = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            zip.putNextEntry(new ZipEntry("res/"));
            zip.putNextEntry(new ZipEntry("res/game.js"));
            zip.write("cc.log('game resources');\n".getBytes("UTF-8"));
            zip.putNextEntry(new ZipEntry("main." + versionCode + "." + app.getPackageName() + ".txt"));
            zip.write(String.valueOf(versionCode).getBytes("UTF-8"));
        }
        System.out.println("put " + obb);
    }

    // ---- the server stand-in's state ----

    /**
     * "server" prints the state. "server <field> <value>" sets a field; a final list or JSON array is replaced
     * by a JSON array or gets a JSON object added; a final JSON object is replaced by a JSON object; "server
     * <field> <key> <value|off>" sets an entry of a map or final JSON object.
     */
    @SuppressWarnings("unchecked")
    private void server(String arg) throws Exception {
        String[] w = arg.trim().split("\\s+", 2);
        if (w[0].isEmpty()) {
            for (Field field : server.state.getClass().getFields()) {
                if (!Arrays.asList("requests", "files", "tokens").contains(field.getName())) {
                    System.out.println("server " + field.getName() + ": " + format(field.get(server.state), true));
                }
            }
            return;
        }
        Field field = server.state.getClass().getField(w[0]);
        if (field.getName().toLowerCase().matches(".*(order|paid|purchase).*")) {
            throw new IllegalArgumentException("the start never marks an order paid");
        }
        Object target = field.get(server.state);
        String rest = w.length > 1 ? w[1].trim() : "";
        String[] entry = rest.split("\\s+", 2);
        Object value = value(rest);
        if (!Modifier.isFinal(field.getModifiers())) {
            field.set(server.state, field.getType() == String.class ? rest : value);
        } else if (target instanceof Map || target instanceof JSONObject && !(value instanceof JSONObject)) {
            Object entryValue = entry.length > 1 ? value(entry[1]) : null;
            entryValue = entryValue instanceof JSONArray ? list((JSONArray) entryValue) : entryValue;
            if (entryValue != null && field.getGenericType().getTypeName().endsWith("byte[]>")) {
                entryValue = entry[1].getBytes("UTF-8"); // a file's content, e.g. "server files game.apk <text>"
            }
            if (target instanceof JSONObject) {
                ((JSONObject) target).put(entry[0], entryValue);
            } else if (entryValue == null) {
                ((Map<String, Object>) target).remove(entry[0]);
            } else {
                ((Map<String, Object>) target).put(entry[0], entryValue);
            }
        } else if (target instanceof JSONObject) {
            for (Object key : list(((JSONObject) target).names())) {
                ((JSONObject) target).remove((String) key);
            }
            for (Object key : list(((JSONObject) value).names())) {
                ((JSONObject) target).put((String) key, ((JSONObject) value).get((String) key));
            }
        } else if (target instanceof List || target instanceof JSONArray) {
            List<Object> items = value instanceof JSONArray ? list((JSONArray) value) : null;
            if (target instanceof List) {
                if (items != null || value == null) {
                    ((List<Object>) target).clear();
                }
                ((List<Object>) target).addAll(items != null ? items : value == null ? new ArrayList<>() : Arrays.asList(value));
            } else {
                while ((items != null || value == null) && ((JSONArray) target).length() > 0) {
                    ((JSONArray) target).remove(0);
                }
                for (Object item : items != null ? items : value == null ? new ArrayList<>() : Arrays.asList(value)) {
                    ((JSONArray) target).put(item);
                }
            }
        }
        System.out.println("server " + field.getName() + ": " + format(field.get(server.state), true));
    }

    private static List<Object> list(JSONArray array) throws Exception {
        List<Object> items = Collections.synchronizedList(new ArrayList<>());
        for (int i = 0; array != null && i < array.length(); i++) {
            items.add(array.get(i));
        }
        return items;
    }

    private static Object value(String text) throws Exception {
        if (text.startsWith("{")) {
            return new JSONObject(text);
        } else if (text.startsWith("[")) {
            return new JSONArray(text);
        } else if (text.matches("-?\\d+")) {
            return Integer.valueOf(text);
        } else if (text.equals("true") || text.equals("false")) {
            return Boolean.valueOf(text);
        }
        return text.equals("null") || text.equals("off") ? null : text;
    }
}
