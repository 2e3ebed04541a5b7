/*
 * Manages a single floating ball window over the host Activity. It tucks the ball half off-screen
 * after 5 seconds of no touch, snaps it to the nearest side after a drag, and opens
 * UserCenterActivity on a tap. A once-a-minute timer counts online minutes and sends retention
 * statistics. show builds the views and layout params on its first call (or after stopTimer clears
 * the container) and adds the window; remove saves the position and detaches it; stopTimer cancels
 * the timer and persists the minute count. layoutParams.x/y are shared by touch handling, both
 * animators and the hide message. isHidden and PaySdkManager.floatBallShown decide whether tucking
 * and removal run.
 */
package com.zenvono.pay;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenvono.pay.activity.UserCenterActivity;
import com.zenvono.pay.database.AccountManager;
import com.zenvono.pay.utils.AppUtil;
import com.zenvono.pay.utils.ConfigPrefs;
import com.zenvono.pay.utils.DensityUtil;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.ResourceUtil;
import com.zenvono.pay.utils.StatisticsUtil;
import com.zenvono.pay.view.RedPointView;
import com.zenvono.stats.AdjustStats;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 悬浮球窗口管理器
 */
public class FloatBallManager implements Handler.Callback, View.OnClickListener, View.OnTouchListener {

    private static String[] requestHeaders = {"User-Agent", "", "Accept-Language", "", "Cookie", ""};

    // 1. 【消息Id】用于按一定时间隐藏悬浮窗
    private final int hideMsgId = 0;
    // 【重要参数】声明消息对象
    private Handler handler;
    //  2. 【重要参数】延时单位5000ms
    private final int hideDelay = 5000;

    /**
     * Created on the first getInstance call, and that same object is returned afterwards.
     */
    static FloatBallManager instance;
    public boolean isBallEnabled = false;

    // 4.【重要参数】上下文对象
    Activity activity;
    // 5. 【重要参数】窗口管理器
    WindowManager windowManager;

    // 悬浮球容器
    private RelativeLayout ballContainer;
    // 悬浮球
    private ImageView ballView;
    /**
     * Badge view attached to ballView. It is created in show before initLayoutParams, so the dock
     * side chosen there reaches it.
     */
    private RedPointView redPoint;
    // 提示视图
    View tipView;

    // 屏幕大小
    float screenWidth;
    float screenHeight;
    // 方向
    private int orientation;
    /**
     * These are the landscape defaults for the snap animation. show switches them to 1000 ms and
     * an overshoot of 3 in portrait.
     */
    private int animDuration = 2000;
    private float overshoot = 1.5f;
    // 窗口布局参数
    LayoutParams layoutParams;
    // 6.【重要参数】是否隐藏
    private boolean isHidden;
    // 平移动画
    ValueAnimator snapAnimator;
    ValueAnimator moveAnimator;
    /**
     * moveX/moveY hold the last computed window position during a drag.
     */
    float moveX, moveY;
    /**
     * downX/downY are the finger's offset inside the ball at press time. The raw fields are screen
     * positions used for click detection.
     */
    private float downX, downY;
    private float downRawX, downRawY;
    private float rawX, rawY;
    private int timerPeriod = SdkConfig.getTimerPeriod();
    /**
     * This is a daemon timer, so it does not keep the process alive. stopTimer cancels and nulls
     * it, and startTimer creates a new one because a cancelled Timer cannot schedule again.
     */
    private Timer timer = new Timer(true);
    /**
     * Incremented once per timer tick, loaded from and saved to ConfigPrefs "count" so it
     * accumulates across sessions.
     */
    private int onlineMinutes = 0;
    private boolean hasMessage;
    private boolean hasGift;
    private int messageCount;
    private int giftCount;
    private boolean tipShown = false;

    private FloatBallManager() {
    }

    public static FloatBallManager getInstance() {
        if (instance == null) {
            instance = new FloatBallManager();
        }
        return instance;
    }

    public void show(final Activity activity) {

        // Views and params are built only when there is no container. Otherwise the existing ones
        // are reused, and the activity passed in is ignored, so this.activity stays the one from
        // the build.
        if (ballContainer == null) {
            this.activity = activity;
            // The rebuilt ball starts untucked, so its hide message can tuck it again.
            isHidden = false;
            DisplayMetrics displayMetrics = this.activity.getResources().getDisplayMetrics();
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;
            Configuration config = this.activity.getResources().getConfiguration();
            orientation = config.orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                animDuration = 1000;
                overshoot = 3;
            }
            // Handler(Callback) binds to the calling thread's looper and delivers hideMsgId to
            // handleMessage, which tucks the ball.
            handler = new Handler(this);

            ballContainer = (RelativeLayout) ResourceUtil.inflateLayout(this.activity, "window_float_ball");
            // The container stays GONE until addView succeeds.
            ballContainer.setVisibility(View.GONE);

            ballView = (ImageView) ResourceUtil.findViewByName(this.activity, ballContainer, "iv_float_ball");
            ballView.setImageResource(ResourceUtil.getDrawableId(this.activity, "ic_float_ball_nor"));

            redPoint = new RedPointView(this.activity, ballView);
            ballView.setOnClickListener(this);
            ballView.setOnTouchListener(this);

            windowManager = this.activity.getWindowManager();

            initLayoutParams();
        }

        try {
            LogUtil.e("FloatBallMgr", "添加悬浮球");
            // Adding a view that is already attached throws. The exception is caught and logged,
            // so floatBallShown and the hide message are not set in that case.
            windowManager.addView(ballContainer, layoutParams);
            ballContainer.setVisibility(View.VISIBLE);
            PaySdkManager.floatBallShown = true;
            // Arms the tuck that runs 5000 ms after the ball appears.
            handler.sendEmptyMessageDelayed(hideMsgId, hideDelay);
        } catch (Exception e) {
            LogUtil.e("FloatBallMgr", e);
        }
    }


    private void initLayoutParams() {
        layoutParams = new LayoutParams();

        layoutParams.type = LayoutParams.LAST_APPLICATION_WINDOW;

        layoutParams.format = PixelFormat.RGBA_8888;

        // NOT_FOCUSABLE leaves key and input focus with the host window. LAYOUT_NO_LIMITS lets the
        // window extend past the screen edge, which the half-off tuck on the right side relies on.
        layoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE
                | LayoutParams.FLAG_LAYOUT_NO_LIMITS;

        // With LEFT|TOP gravity, x and y are pixel offsets from the screen's top-left corner.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

        layoutParams.width = DensityUtil.dpToPx(activity, 45f);
        layoutParams.height = layoutParams.width;

        // 恢复上次位置并贴靠到最近的一侧
        layoutParams.x = ConfigPrefs.getInt(activity, "lastX", 0);
        // The saved x is snapped to the nearest side. For example, with screenWidth 1080 and a 135
        // px ball, a saved x of 700 is at least 540, so x becomes 1080 - 135 = 945 and the badge
        // docks right.
        if (layoutParams.x < screenWidth / 2) {
            layoutParams.x = 0;
            if (redPoint != null) {
                redPoint.setTipLayoutParams(DockSide.left);
            }
        } else {
            layoutParams.x = (int) (screenWidth - layoutParams.width);
            if (redPoint != null) {
                redPoint.setTipLayoutParams(DockSide.right);
            }
        }

        updateRedPoint();

        // The default y centres the ball vertically (1920 tall, 135 ball gives 892). A stored y
        // below 0 or beyond screenHeight is reset to that centre.
        layoutParams.y = ConfigPrefs.getInt(activity, "lastY", (int) (screenHeight - layoutParams.height) / 2);
        if (layoutParams.y < 0 || layoutParams.y > screenHeight)
            layoutParams.y = (int) (screenHeight - layoutParams.height) / 2;

        LogUtil.e("FloatBallMgr", "initParams--x: " + layoutParams.x);
        LogUtil.e("FloatBallMgr", "initParams--y: " + layoutParams.y);
    }

    /**
     * 启动timer
     */
    public void startTimer(final Activity activity) {

        LogUtil.e("FloatBallMgr", "开始timer");

        if (timer == null) {
            timer = new Timer(true);
        }

        // Resumes the count persisted by stopTimer. Each startTimer call schedules another task,
        // so it is meant to pair with one stopTimer.
        onlineMinutes = ConfigPrefs.getInt(activity, "count", 0);

        LogUtil.e("FloatBallMgr", "count--:--" + onlineMinutes);

        // This runs on the Timer's background thread, with delay 0 and a 60000 ms period. The
        // first tick fires at once, so the count is one higher right after start.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {

                onlineMinutes = onlineMinutes + 1;

                LogUtil.e("FloatBallMgr", "心跳次数:" + onlineMinutes);
                LogUtil.e("FloatBallMgr", "心跳的间隔时间为:" + SdkConfig.getHeartbeatInterval() + "(单位为毫秒)");

                LogUtil.e("FloatBallMgr", "在线时长" + onlineMinutes + "分钟");

                // Each threshold uses a strict comparison, so the five-minute event first
                // qualifies on the tick where the count reaches 6. AccountManager decides per
                // current user whether it was already logged and whether it should be logged.
                if (onlineMinutes  > 5 && !AccountManager.getInstance(PaySdkManager.getContext()).isFiveMinutesLogged(PaySdkManager.getInstance().getCurrentUser())) {
                    if (AccountManager.getInstance(PaySdkManager.getContext()).shouldLogFiveMinutes(PaySdkManager.getInstance().getCurrentUser())) {
                        StatisticsUtil.logStayFiveMinutes(PaySdkManager.getInstance().getCurrentUser());
                    }
                }
                if (onlineMinutes  > 1 && !AccountManager.getInstance(PaySdkManager.getContext()).isOneMinuteLogged(PaySdkManager.getInstance().getCurrentUser())) {
                    if (AccountManager.getInstance(PaySdkManager.getContext()).shouldLogOneMinute(PaySdkManager.getInstance().getCurrentUser())) {
                        StatisticsUtil.logStayOneMinute(PaySdkManager.getInstance().getCurrentUser());
                    }
                }
                if (onlineMinutes  > 10 && !AccountManager.getInstance(PaySdkManager.getContext()).isTenMinutesLogged(PaySdkManager.getInstance().getCurrentUser())) {
                    if (AccountManager.getInstance(PaySdkManager.getContext()).shouldLogTenMinutes(PaySdkManager.getInstance().getCurrentUser())) {
                        StatisticsUtil.logStayTenMinutes(PaySdkManager.getInstance().getCurrentUser());
                    }
                }
                if (onlineMinutes  > 30 && !AccountManager.getInstance(PaySdkManager.getContext()).isThirtyMinutesLogged(PaySdkManager.getInstance().getCurrentUser())) {
                    if (AccountManager.getInstance(PaySdkManager.getContext()).shouldLogThirtyMinutes(PaySdkManager.getInstance().getCurrentUser())) {
                        StatisticsUtil.logStayThirtyMinutes(PaySdkManager.getInstance().getCurrentUser());
                    }
                }

                // After the per-user checks, the device-wide one-shot tiers in reportOnlineTime
                // are evaluated with the same count.
                reportOnlineTime(onlineMinutes, activity);

            }
        }, 0, 1000 * 60);
    }

    /**
     * 按在线分钟数上报留存打点，每个档位只上报一次
     */
    private void reportOnlineTime(int minutes, final Activity activity) {

        // Each tier has its own ConfigPrefs flag, and the flag is saved before the event is sent
        // so the tier is not sent again. Several tiers can fire on one tick: resuming at 20 makes
        // the first tick 21, which passes every tier up to 20 whose flag is unset.
        if (minutes > 1 && ConfigPrefs.getInt(activity, "count_1", 0) == 0) {

            ConfigPrefs.saveInt(activity, "count_1", 1);

            LogUtil.e("FloatBallMgr", "打点---- count_1-----");

            StatisticsUtil.logStayTotalMinutes(PaySdkManager.getInstance().getCurrentUser(),
                "a13", AdjustStats.ParamEvent.ADJUST_TT_01_MIN);
        }

        if (minutes > 2 && ConfigPrefs.getInt(activity, "count_2", 0) == 0) {

            ConfigPrefs.saveInt(activity, "count_2", 1);

            LogUtil.e("FloatBallMgr", "打点---- count_2-----");

            StatisticsUtil.logStayTotalMinutes(PaySdkManager.getInstance().getCurrentUser(),
                "a14", AdjustStats.ParamEvent.ADJUST_TT_02_MIN);
        }

        if (minutes > 3 && ConfigPrefs.getInt(activity, "count_3", 0) == 0) {

            ConfigPrefs.saveInt(activity, "count_3", 1);

            LogUtil.e("FloatBallMgr", "打点---- count_3-----");

            StatisticsUtil.logStayTotalMinutes(PaySdkManager.getInstance().getCurrentUser(),
                "a15", AdjustStats.ParamEvent.ADJUST_TT_03_MIN);

        }

        if (minutes > 5 && ConfigPrefs.getInt(activity, "count_5", 0) == 0) {

            ConfigPrefs.saveInt(activity, "count_5", 1);

            LogUtil.e("FloatBallMgr", "打点---- count_5-----");

            StatisticsUtil.logStayTotalMinutes(PaySdkManager.getInstance().getCurrentUser(),
                "a16", AdjustStats.ParamEvent.ADJUST_TT_05_MIN);
        }

        if (minutes > 10 && ConfigPrefs.getInt(activity, "count_10", 0) == 0) {

            ConfigPrefs.saveInt(activity, "count_10", 1);

            LogUtil.e("FloatBallMgr", "打点---- count_10-----");

            StatisticsUtil.logStayTotalMinutes(PaySdkManager.getInstance().getCurrentUser(),
                "a17", AdjustStats.ParamEvent.ADJUST_TT_10_MIN);
        }

        if (minutes > 15 && ConfigPrefs.getInt(activity, "count_15", 0) == 0) {

            ConfigPrefs.saveInt(activity, "count_15", 1);

            LogUtil.e("FloatBallMgr", "打点---- count_15-----");

            StatisticsUtil.logStayTotalMinutes(PaySdkManager.getInstance().getCurrentUser(),
                "a18", AdjustStats.ParamEvent.ADJUST_TT_15_MIN);
        }

        if (minutes > 20 && ConfigPrefs.getInt(activity, "count_20", 0) == 0) {

            ConfigPrefs.saveInt(activity, "count_20", 1);

            LogUtil.e("FloatBallMgr", "打点---- count_20-----");

            StatisticsUtil.logStayTotalMinutes(PaySdkManager.getInstance().getCurrentUser(),
                "a19", AdjustStats.ParamEvent.ADJUST_TT_20_MIN);
        }

        if (minutes > 30 && ConfigPrefs.getInt(activity, "count_30", 0) == 0) {

            ConfigPrefs.saveInt(activity, "count_30", 1);

            LogUtil.e("FloatBallMgr", "打点---- count_30-----");

            StatisticsUtil.logStayTotalMinutes(PaySdkManager.getInstance().getCurrentUser(),
                "a20", AdjustStats.ParamEvent.ADJUST_TT_30_MIN);
        }

        if (minutes > 60 && ConfigPrefs.getInt(activity, "count_60", 0) == 0) {

            ConfigPrefs.saveInt(activity, "count_60", 1);

            LogUtil.e("FloatBallMgr", "打点---- count_60-----");

            StatisticsUtil.logStayTotalMinutes(PaySdkManager.getInstance().getCurrentUser(),
                "a21", AdjustStats.ParamEvent.ADJUST_TT_60_MIN);
        }

    }

    // 销毁悬浮窗
    public void remove(Activity activity) {

        // Does nothing unless the ball is currently shown, which keeps removal from running twice.
        if (PaySdkManager.floatBallShown) {

            LogUtil.e("FloatBallMgr", "悬浮被移除");

            // Drops a pending tuck so it cannot animate a detached view.
            if (handler != null && handler.hasMessages(hideMsgId)) {
                handler.removeMessages(hideMsgId);
            }

            if (ballContainer != null) {

                int currentOrientation = activity.getResources().getConfiguration().orientation;

                // Position is saved only if the orientation matches the one at build time, because
                // x and y are relative to that screen size. After a rotation, the old saved values
                // are kept.
                if (currentOrientation == orientation) {

                    ConfigPrefs.saveInt(activity, "lastX", layoutParams.x);
                    ConfigPrefs.saveInt(activity, "lastY", layoutParams.y);

                }

                try {
                    // The container is detached but not nulled, so the next show reuses it. The
                    // running animators are cancelled because their listeners only check
                    // ballContainer != null. floatBallShown is cleared only if removal succeeds.
                    windowManager.removeViewImmediate(ballContainer);
                    if (moveAnimator != null && moveAnimator.isStarted()) {
                        moveAnimator.cancel();
                    }
                    if (snapAnimator != null && snapAnimator.isStarted()) {
                        snapAnimator.cancel();
                    }
                    PaySdkManager.floatBallShown = false;
                } catch (Exception e) {
                    LogUtil.e("FloatBallMgr", e);
                }

            }
        }
    }

    private void removeTipView() {
        if (tipView != null) {
            // Clears tipView and tipShown together so a later tip can be added again.
            windowManager.removeViewImmediate(tipView);
            tipView = null;
            tipShown = false;
        }
    }

    public void stopTimer(Activity activity) {

        removeTipView();
        // Nulling the container makes the next show rebuild the views and re-read screen size and
        // orientation. This does not detach the ball from the window; remove does that.
        ballContainer = null;
        LogUtil.e("FloatBallMgr", "停止timer");

        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }

        LogUtil.e("FloatBallMgr", "count--2:--" + onlineMinutes);

        // Persists the minute count so the next startTimer continues from it.
        ConfigPrefs.saveInt(activity, "count", onlineMinutes);
    }

    /**
     * 移动动画效果（近左或近右）
     */
    private void adjustToEdge() {

        LogUtil.e("FloatBallMgr", "adjustFloatballPos");

        int finalX = 0;
        // Compares the ball's centre with the screen's centre. For example, on a 1080 px screen
        // with a 135 px ball at x 450, 450 + 67 = 517 < 540, so the ball snaps to 0.
        if (layoutParams.x + ballView.getWidth() / 2 < screenWidth / 2) {
            finalX = 0;
            if (redPoint != null) {
                redPoint.setTipLayoutParams(DockSide.left);
            }
        } else {
            finalX = (int) screenWidth - ballView.getWidth();
            if (redPoint != null) {
                redPoint.setTipLayoutParams(DockSide.right);
            }
        }

        // Animates from the current x. OvershootInterpolator carries the ball past the edge before
        // it settles at finalX.
        snapAnimator = ValueAnimator.ofFloat(layoutParams.x, finalX);

        snapAnimator.setDuration(animDuration);
        snapAnimator.setInterpolator(new OvershootInterpolator(overshoot));
        snapAnimator
                .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = (Float) animation.getAnimatedValue();
                        layoutParams.x = (int) value;
                        if (ballContainer != null && isActivityAlive()) {
                            try {
                                windowManager.updateViewLayout(ballContainer, layoutParams);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                });
        snapAnimator.start();
        // After a snap the ball counts as untucked, and the 5-second tuck is armed again.
        isHidden = false;

        handler.sendEmptyMessageDelayed(hideMsgId, hideDelay);

    }


    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {

        // Any touch stops an in-flight snap and a pending tuck, and a tucked ball gets its normal
        // image back. isHidden itself is only cleared by adjustToEdge or openUserCenter.
        if (snapAnimator != null) {
            snapAnimator.cancel();
        }

        if (handler.hasMessages(hideMsgId)) {
            handler.removeMessages(hideMsgId);
        }

        if (isHidden) {
            ballView.setImageResource(ResourceUtil.getDrawableId(activity, "ic_float_ball_nor"));
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                LogUtil.i("FloatBallMgr", "----down---");
                downX = event.getX();
                downY = event.getY();
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                rawX = event.getRawX();
                rawY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                ballView.setImageResource(ResourceUtil.getDrawableId(activity, "ic_float_ball_pre"));
                LogUtil.i("FloatBallMgr", "---move--");
                rawX = event.getRawX();
                rawY = event.getRawY();

                // Subtracting the in-view press offset from the raw finger position keeps the same
                // point of the ball under the finger.
                moveX = rawX - downX;
                moveY = rawY - downY;

                // A move that would put the top above 0, or the top at or below screenHeight minus
                // the ball height, is consumed without moving the window.
                if (moveY < 0) {
                    return true;
                }

                if (moveY >= screenHeight - layoutParams.height) {
                    return true;
                }

                LogUtil.i("FloatBallMgr", "curX--->" + moveX);
                LogUtil.i("FloatBallMgr", "curY--->" + moveY);

                layoutParams.x = (int) moveX;
                layoutParams.y = (int) moveY;

                if (isActivityAlive() && ballContainer != null) {
                    try {
                        windowManager.updateViewLayout(ballContainer, layoutParams);
                    } catch (Exception e) {
                    }
                }

                break;
            case MotionEvent.ACTION_UP:

                ballView.setImageResource(ResourceUtil.getDrawableId(activity, "ic_float_ball_nor"));

                LogUtil.i("FloatBallMgr", "触发事件---up");

                // A 5 dp tolerance box around the release point decides between a tap and a drag.
                // At 3x density the padding is 15 px, so a press at raw x 500 released at 510
                // still counts as a tap.
                float padding = DensityUtil.dpToPx(activity, 5f);

                float left = rawX - padding;
                float right = rawX + padding;

                float top = rawY - padding;
                float bottom = rawY + padding;

                // 按下与抬起位置相差很小时视为点击
                if (downRawX >= left && downRawX <= right
                        && downRawY >= top && downRawY <= bottom) {
                    // Because onTouch always returns true, the system's click handling never runs,
                    // so taps reach onClick only through this call.
                    onClick(ballView);
                } else {
                    adjustToEdge();
                }

                break;

            default:
                break;
        }

        return true;
    }

    @Override
    public void onClick(View v) {

        if (v == ballView) {
            // The tuck is cancelled here and not re-armed, so the ball stays out while the user
            // centre is open.
            if (handler.hasMessages(hideMsgId)) {
                handler.removeMessages(hideMsgId);
            }

            // If UserCenterActivity is already in front, the tap is ignored.
            if (AppUtil.isAppOnForeground(activity, UserCenterActivity.class.getSimpleName())) {
                return;
            }

            LogUtil.i("FloatBallMgr", "弹菜单");
            int destX = 0;

            if (layoutParams.x < screenWidth / 2) {
                destX = 0;
            } else {
                // On the right side, destX keeps a 44 dp strip at the edge. openUserCenter only
                // uses it when the ball is tucked.
                destX = (int) screenWidth - DensityUtil.dpToPx(activity, 44f);
                LogUtil.e("FloatBallMgr", "mWidthPixels:" + screenWidth);
                LogUtil.e("FloatBallMgr", "destX:" + destX);
            }

            openUserCenter(destX);

        }
    }

    @Override
    public boolean handleMessage(Message msg) {

        int toX = 0;

        // The tuck target leaves half the ball off the nearest side. For example, with width 1080
        // and a 135 px ball, the left target is -67 and the right target is 1080 - 67 = 1013.
        if (layoutParams.x < screenWidth / 2) {
            toX = -ballView.getWidth() / 2;
        } else {
            toX = (int) screenWidth - ballView.getWidth() / 2;
        }

        moveToX(toX);
        return true;
    }

    private void openUserCenter(int destX) {

        // A tucked ball is first moved fully back on screen at destX before the activity is
        // launched.
        if (isHidden) {

            layoutParams.x = destX;
            if (isActivityAlive()) {
                try {
                    windowManager.updateViewLayout(ballContainer, layoutParams);
                } catch (Exception e) {
                }
            }
            isHidden = false;

        }

        Intent intent = new Intent(activity, UserCenterActivity.class);

        activity.startActivity(intent);
        // The pressed image stays until the next touch resets it.
        ballView.setImageResource(ResourceUtil.getDrawableId(activity, "ic_float_ball_pre"));

    }

    private void moveToX(final int destX) {

        LogUtil.e("FloatBallMgr", "移动距离:" + destX);
        LogUtil.e("FloatBallMgr", "isHide:" + isHidden);
        // Skips the tuck if the ball is already tucked or not shown, such as after remove.
        if (isHidden || !PaySdkManager.floatBallShown) {
            return;
        }

        LogUtil.e("FloatBallMgr", "destX:" + destX);
        LogUtil.e("FloatBallMgr", "mWMParams.x:" + layoutParams.x);

        moveAnimator = ValueAnimator.ofFloat(layoutParams.x, destX);

        // Uses a fixed 200 ms slide with the default interpolator, unlike the snap animation's
        // orientation-dependent settings.
        moveAnimator.setDuration(200);
        moveAnimator
                .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = (Float) animation.getAnimatedValue();
                        layoutParams.x = (int) value;
                        if (ballContainer != null && isActivityAlive()) {
                            // The window is updated only while this animator is running, so a
                            // cancelled tuck stops moving the view.
                            if (animation.isRunning() && animation != null) {
                                if (moveAnimator.isRunning() && moveAnimator != null) {
                                    try {
                                        windowManager.updateViewLayout(ballContainer, layoutParams);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }

                    }
                });

        moveAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // For a left tuck, the window ends at x 0 and shows the left "off" image. A right
                // tuck stays half past the right edge with the right "off" image. Both cases mark
                // the ball as hidden.
                if (destX <= 0) {

                    if (destX < 0) {
                        layoutParams.x = 0;
                        try {
                            if (ballContainer != null && isActivityAlive()) {
                                windowManager.updateViewLayout(ballContainer, layoutParams);
                            }
                        } catch (Exception e) {
                        }
                    }

                    ballView.setImageResource(ResourceUtil.getDrawableId(activity, "ic_float_inner_off_left"));
                    isHidden = true;
                } else {
                    ballView.setImageResource(ResourceUtil.getDrawableId(activity, "ic_float_inner_off_right"));

                    isHidden = true;
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        moveAnimator.start();
    }

    /**
     * 判断页面存活
     *
     * @return
     */
    public boolean isActivityAlive() {
        // Every updateViewLayout call in this class is guarded by this check, so a finishing
        // activity is not updated.
        return activity != null && !activity.isFinishing();
    }

    public void updateRedPoint() {
        if (redPoint == null) {
            return;
        }
        // The badge shows if either a gift or a message is pending. The setters alone do not
        // refresh it.
        if (hasGift || hasMessage) {
            redPoint.show();
        } else {
            redPoint.hide();
        }
    }

    public boolean hasMessage() {
        return hasMessage;
    }

    public boolean hasGift() {
        return hasGift;
    }

    public void setHasGift(boolean hasGift) {
        this.hasGift = hasGift;
    }

    public void setHasMessage(boolean hasMessages) {
        this.hasMessage = hasMessages;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }

    public int getGiftCount() {
        return giftCount;
    }

    public void setGiftCount(int giftCount) {
        this.giftCount = giftCount;
    }

    /**
     * 刷新红点数量
     */
    public void refreshRedPoints() {

        // Derives both flags from the counts, treating zero or negative counts as none, then
        // refreshes the badge.
        if (getMessageCount() <= 0) {
            setHasMessage(false);
        } else if (getMessageCount() > 0) {
            setHasMessage(true);
        }

        if (getGiftCount() <= 0) {
            setHasGift(false);
        } else if (getGiftCount() > 0) {
            setHasGift(true);
        }


        LogUtil.e("FloatBallMgr", "新礼包的数量：" + getGiftCount());
        LogUtil.e("FloatBallMgr", "新消息的数量：" + getMessageCount());

        updateRedPoint();
    }

    /**
     * Tells the badge which screen edge the ball is docked against so its tip lays out on the
     * matching side.
     */
    public enum DockSide {
        left, right;
    }
}
