/*
 * Gives each SDK test the state of a new process. It resets the SDK's static singletons, flags and
 * recorded lists, starts a GameServer on the port of the server_url config, and seeds two products
 * and two pay methods. It then mounts storage and launches AppActivity, and after each test it
 * stops the float-ball timer and the server. The helpers act as a user and Android would: idle()
 * and waitFor() pump the main looper until the SDK settles, openNext() starts the activity the app
 * asked for, and view(), text() and click() find views by id name. Pay callbacks are captured in
 * calls through listener proxies.
 */
package com.zenvono.pay;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.android.billingclient.api.BillingClient;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zenvono.commonapi.device.ConfigStore;
import com.zenvono.commonapi.net.ApiRequest;
import com.zenvono.pay.activity.BaseActivity;
import com.zenvono.pay.activity.GamePayActivity;
import com.zenvono.pay.database.AccountManager;
import com.zenvono.pay.dialog.BaseDialog;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.inter.ZenvoNoSDKListener;
import com.zenvono.pay.utils.StorageDirs;

import gameserver.GameServer;
import gameserver.ServerState;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.cocos2dx.service.SdkService;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs the game as Android would (App, then AppActivity) against the server stand-in on this
 * machine. Robolectric keeps one class loader for all tests, so the SDK's singletons are put back
 * as a new process would have them before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    /**
     * A new server is made in startGame() and stopped in stopServer(). Its state holds the seeded
     * data and the requests received.
     */
    protected GameServer server;
    /**
     * The running game activity, which relaunch() replaces.
     */
    protected AppActivity game;

    /** Whether the game starts with the storage permission already granted. */
    protected boolean storageGranted() {
        // Read in startGame() before AppActivity is built, so the grant is in place when the game
        // starts.
        return true;
    }

    @Before
    public void startGame() throws Exception {
        // Runs first so that config, server and activity all meet reset singletons.
        // ConfigStore.init must come before the server starts, because the port is read from
        // server_url.
        freshProcess();
        ConfigStore.init(app());
        server = new GameServer();
        // Using the configured URL's port makes the SDK's requests reach this server.
        server.start(new URL(ConfigStore.getValue("server_url")).getPort());
        ServerState state = server.state;
        // The tests pay gem_60 through the pay screen and vip_month through the no-screen purchase
        // path.
        state.putProduct("gem_60", "60 gems", "a pile of gems", "6.00", false);
        state.putProduct("vip_month", "VIP month", "a month of VIP", "30.00", true);
        // Two methods, with pay_type 1 and 2, give the pay screen two radios in this order.
        state.payMethods.put(new JSONObject().put("type", "card").put("api", "card").put("pay_type", 1));
        state.payMethods.put(new JSONObject().put("type", "wallet").put("api", "wallet").put("pay_type", 2));
        // External storage is marked mounted before the SDK's directories are set up.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StorageDirs.initDirectories();
        if (storageGranted()) {
            shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // setup() takes the activity through create, start and resume, and idle() then waits for
        // its start-up requests.
        game = Robolectric.buildActivity(AppActivity.class).setup().get();
        idle();
    }

    @After
    public void stopServer() {
        // Stopping the float ball's timer keeps it from running on into the next test, which
        // shares the same class loader.
        FloatBallManager.getInstance().stopTimer(game);
        server.stop();
    }

    private void freshProcess() {
        // A timer left by the previous test is cancelled first, because dropping the reference
        // alone would leave a java.util.Timer thread running.
        if (FloatBallManager.instance != null && ReflectionHelpers.getField(FloatBallManager.instance, "timer") != null) {
            ((java.util.Timer) ReflectionHelpers.getField(FloatBallManager.instance, "timer")).cancel();
        }
        FloatBallManager.instance = null;
        // A new PaySdkManager, made through its constructor, replaces the static instance and is
        // then given the application.
        ReflectionHelpers.setStaticField(PaySdkManager.class, "instance", ReflectionHelpers.callConstructor(PaySdkManager.class));
        PaySdkManager.getInstance().initApplication(app());
        // These flags are set after initApplication(), so any value it wrote is overwritten with
        // false.
        PaySdkManager.sdkInitialized = false;
        PaySdkManager.floatBallShown = false;
        NoticeManager.instance = ReflectionHelpers.callConstructor(NoticeManager.class);
        // Cleared so that no state from the previous test survives in these singletons.
        ReflectionHelpers.setStaticField(SdkService.class, "instance", null);
        ReflectionHelpers.setStaticField(AccountManager.class, "instance", null);
        // The SDK config flags and pending update go back to their start values.
        for (String flag : new String[]{"loading", "loaded", "initFinished"}) {
            ReflectionHelpers.setStaticField(SdkConfig.class, flag, false);
        }
        ReflectionHelpers.setStaticField(SdkConfig.class, "pendingUpdate", null);
        ((List<?>) ReflectionHelpers.getStaticField(BaseActivity.class, "openActivities")).clear();
        ((List<?>) ReflectionHelpers.getStaticField(BaseDialog.class, "openDialogs")).clear();
        ((AtomicInteger) ReflectionHelpers.getStaticField(ApiRequest.class, "PENDING")).set(0);
        // Recorded scripts, events and topics are emptied so each test's asserts see only what
        // that test caused.
        GamePayActivity.payMethods.clear();
        Cocos2dxJavascriptJavaBridge.scripts.clear();
        FirebaseAnalytics.loggedEvents.clear();
        AppEventsLogger.loggedEvents.clear();
        Adjust.trackedEvents.clear();
        FirebaseMessaging.subscribedTopics.clear();
        // No purchase is queued, so an in-app purchase without setNextPurchase ends as
        // onPayCancel.
        BillingClient.setNextPurchase(null, null);
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until every SDK request has been answered. */
    protected static void idle() {
        // The condition is that ApiRequest reports no request outstanding.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ApiRequest.isIdle();
            }
        });
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    protected static void waitFor(Callable<Boolean> condition) {
        // Uses a 10 s wall-clock deadline. Each pass runs every due main-looper task and checks
        // the condition, then sleeps 5 ms so work on other threads can move on.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    // A second idle runs the tasks that the settling work posted, such as
                    // callbacks, before returning.
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
                Thread.sleep(5);
            }
        } catch (Exception e) {
            // An exception from the condition or from the sleep turns into an assertion failure.
            throw new AssertionError(e);
        }
        fail("timed out");
    }

    /** The next activity the app asked Android to start, or null. */
    protected static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Starts the next activity the app asked for, as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T openNext(Class<T> expected) {
        Intent intent = nextStarted();
        // Fails with the actual intent in the message when nothing was started or another activity
        // was.
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        // The activity is built from the app's own intent, so the intent's extras reach it.
        T activity = Robolectric.buildActivity(expected, intent).setup().get();
        idle();
        return activity;
    }

    /** Scripts the SDK handed to the game's engine. */
    protected static List<String> scripts() {
        // Copies under the list's lock, so callers get a snapshot that later additions do not
        // change.
        synchronized (Cocos2dxJavascriptJavaBridge.scripts) {
            return new ArrayList<>(Cocos2dxJavascriptJavaBridge.scripts);
        }
    }

    /** The player starts the game again: the SDK inits anew and reads the server's config. */
    protected ActivityController<AppActivity> relaunch() {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        // Later helpers and tests use the new activity through game.
        game = controller.get();
        idle();
        return controller;
    }

    /** The game logs in on its first run (a tourist) and clears the start-up intents. */
    protected void login() {
        // Returns only once doLogin's requests have been answered.
        SdkService.getInstance().doLogin();
        idle();
    }

    protected JSONObject serverUser() {
        return server.state.users.get(PaySdkManager.getInstance().getUserId());
    }

    /**
     * Holds, in call order, each pay callback name with its first argument, or each listener
     * method name when recorder() is used.
     */
    protected final List<String> calls = new ArrayList<>();

    /** Records the pay callbacks the game's listener gets, passing each one on. */
    protected void recordPay() {
        // Keeps the game's listener so each call can be forwarded after it is recorded.
        ZenvoNoSDKListener game = PaySdkManager.getInstance().getListener();
        PaySdkManager.getInstance().setListener((ZenvoNoSDKListener) Proxy.newProxyInstance(
                ZenvoNoSDKListener.class.getClassLoader(), new Class<?>[]{ZenvoNoSDKListener.class}, (p, m, a) -> {
                    if (m.getName().startsWith("onPay")) {
                        // Only onPay methods are recorded. For example, onPayFailure with order id
                        // 7 becomes onPayFailure 7, while onPayCancel, which gets no arguments, is
                        // recorded as its name alone.
                        calls.add(m.getName() + (a == null ? "" : " " + a[0]));
                    }
                    // Every call, recorded or not, goes on to the game's listener, and its result
                    // is returned.
                    return m.invoke(game, a);
                }));
    }

    /** A listener that records which callbacks fire, in place of the game's. */
    protected ZenvoNoSDKListener recorder() {
        return (ZenvoNoSDKListener) Proxy.newProxyInstance(SdkTestBase.class.getClassLoader(),
                new Class<?>[]{ZenvoNoSDKListener.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    // Returns null, which fits only methods that return void or an object.
                    return null;
                });
    }

    protected static void doPay(String productId) throws Exception {
        // The server keeps callBackInfo cp-1 as the order's cp_order_id.
        SdkService.getInstance().doPay(new JSONObject().put("callBackInfo", "cp-1").put("proid", productId));
        idle();
    }

    protected static String uid() {
        return PaySdkManager.getInstance().getUserId();
    }

    protected JSONObject lastOrder() {
        return server.state.lastOrderOf(uid());
    }

    /** A registered account the server knows, saved online on the device. */
    protected UserInfo savedAccount() throws Exception {
        // Parses the JSON of a new server user into the SDK's UserInfo, marks it online and saves
        // it in the device's account store.
        UserInfo user = UserInfo.parse(server.state.newUser("bob", 0).toString());
        user.setOnlineState(1);
        AccountManager.getInstance(app()).saveUser(user);
        return user;
    }

    protected static String lastScript() {
        List<String> scripts = scripts();
        // Throws IndexOutOfBoundsException when the game has not been given any script yet.
        return scripts.get(scripts.size() - 1);
    }

    protected static int id(String name) {
        // Looks the name up among the app's id resources, and getIdentifier gives 0 when there is
        // no such id.
        return app().getResources().getIdentifier(name, "id", app().getPackageName());
    }

    /** A view by id name in an activity, a dialog or a view. */
    @SuppressWarnings("unchecked")
    protected static <V extends View> V view(Object screen, String name) {
        // Looks in an Activity or a Dialog by type, and casts any other object to View.
        if (screen instanceof Activity) {
            return (V) ((Activity) screen).findViewById(id(name));
        }
        return (V) (screen instanceof Dialog ? ((Dialog) screen).findViewById(id(name)) : ((View) screen).findViewById(id(name)));
    }

    protected static String text(Object screen, String name) {
        return ((TextView) view(screen, name)).getText().toString();
    }

    protected static View row(ListView list, int position) {
        // Gets the row straight from the adapter with no recycled view, so the list need not be
        // laid out.
        return list.getAdapter().getView(position, null, list);
    }

    protected static void click(View view) {
        // performClick runs the click listener at once, and idle() then waits for any requests it
        // started.
        view.performClick();
        idle();
    }

    protected static void click(Object screen, String name) {
        click((View) view(screen, name));
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static void clickInDialog(String name) {
        click(dialog(), name);
    }
}
