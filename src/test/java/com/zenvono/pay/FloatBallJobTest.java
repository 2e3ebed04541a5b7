/*
 * Exercises the floating ball shown after login and the timed online events. Touches are sent to
 * the ball's view, and its window layout params are read back for the position while the main
 * looper is advanced to run the delayed moves. counts tallies named Firebase events, so the
 * online-time tiers can be checked after one login and again after a second.
 */
package com.zenvono.pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inspector.WindowInspector;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zenvono.pay.activity.UserCenterActivity;
import com.zenvono.pay.utils.ConfigPrefs;
import com.zenvono.pay.utils.ResourceUtil;

import org.cocos2dx.service.SdkService;
import org.junit.Test;

import java.time.Duration;

/** Float ball; the online-time tiers. */
public class FloatBallJobTest extends SdkTestBase {

    /**
     * Returns one digit per event name, giving how many times it was logged; a count over 9 would
     * take two characters. The list is scanned under its lock so that concurrent logging does not
     * disturb the loop.
     */
    private static String counts(String... events) {
        StringBuilder text = new StringBuilder();
        for (String event : events) {
            int n = 0;
            synchronized (FirebaseAnalytics.loggedEvents) {
                for (FirebaseAnalytics.Event logged : FirebaseAnalytics.loggedEvents) {
                    n += logged.name.equals(event) ? 1 : 0;
                }
            }
            text.append(n);
        }
        return text.toString();
    }

    private static void touch(View ball, int action, float x, float y) {
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /**
     * Runs the main-looper tasks that fall due within the given seconds of simulated time.
     */
    private static void wait(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void ballSnapsTucksOpensCenterAndCountsMinutes() {
        // Stored before login. With count 60 every tier from a9 to a21 fires, while count 4 in the
        // other test stops after a15.
        ConfigPrefs.saveInt(app(), "count", 60);
        login();
        View ball = null;
        // Keeps the first window root that contains the ball view.
        for (View root : WindowInspector.getGlobalWindowViews()) {
            ball = ball != null ? ball : root.findViewById(ResourceUtil.getViewId(app(), "iv_float_ball"));
        }
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) ball.getRootView().getLayoutParams();
        int screen = app().getResources().getDisplayMetrics().widthPixels;
        touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
        // Drags by 200,100 from the press point, and y settles at 100.
        touch(ball, MotionEvent.ACTION_MOVE, 210, 110);
        touch(ball, MotionEvent.ACTION_UP, 210, 110);
        assertEquals(100, at.y);
        // After 2 seconds the ball has snapped flush to the right edge: x is the screen width
        // minus the ball width.
        wait(2);
        assertEquals(screen - ball.getWidth(), at.x);
        // After 5 more seconds it tucks half out of view: x is the screen width minus half the
        // ball width.
        wait(5);
        assertEquals(screen - ball.getWidth() / 2, at.x);
        // A press and release with no movement counts as a tap and opens the user center.
        touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
        touch(ball, MotionEvent.ACTION_UP, 10, 10);
        assertEquals(UserCenterActivity.class.getName(), nextStarted().getComponent().getClassName());

        String events = "a9 a10 a11 a12 a13 a14 a15 a16 a17 a18 a19 a20 a21";
        // Waits for the last tier; by then each tier from a9 to a21 has logged exactly once.
        waitFor(() -> counts("a21").equals("1"));
        assertEquals("1111111111111", counts(events.split(" ")));
        // After logout and a new login, a9 through a12 fire again and the rest do not, which gives
        // four 2s followed by nine 1s.
        SdkService.getInstance().doLogout();
        login();
        waitFor(() -> counts("a12").equals("2"));
        assertEquals("2222111111111", counts(events.split(" ")));
    }

    @Test
    public void tiersNeedMoreThanTheirMinutes() {
        ConfigPrefs.saveInt(app(), "count", 4);
        login();
        // With count 4, a10 through a15 fire once each, while a9 and a16 onward stay at zero.
        waitFor(() -> counts("a15").equals("1"));
        assertEquals("01111000", counts("a9", "a10", "a13", "a14", "a15", "a16", "a17", "a21"));
    }
}
