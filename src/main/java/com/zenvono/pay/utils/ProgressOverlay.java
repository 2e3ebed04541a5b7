/*
 * Covers a given ViewGroup with a dimmed, click-absorbing layer and a centered spinner while a
 * task runs on a new background thread. With autoDismiss set, the task thread posts the dismissal
 * to the main thread once the layer has shown for at least MIN_SHOW_TIME milliseconds. dismiss
 * then removes the layer and calls the listener. The showing flag ties the tap and auto paths
 * together, so the layer cannot be removed or reported twice.
 */
package com.zenvono.pay.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * 盖在页面上的加载层：后台执行任务，结束后（至少显示 MIN_SHOW_TIME）自己关闭，再通知监听
 */
public class ProgressOverlay {

    private static final long MIN_SHOW_TIME = 800;

    public interface OnOverlayDismissListener {
        void onDismiss();
    }

    private final Activity activity;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private FrameLayout overlay;
    private ViewGroup container;
    private OnOverlayDismissListener dismissListener;
    private boolean showing = false;

    public ProgressOverlay(Activity activity) {
        this.activity = activity;
    }

    public void setOnDismissListener(OnOverlayDismissListener listener) {
        this.dismissListener = listener;
    }

    /**
     * @param parent      盖住的 ViewGroup
     * @param task        后台执行的任务
     * @param cancelable  点击加载层是否关闭
     * @param autoDismiss 任务结束后是否自动关闭
     */
    public void show(View parent, final Runnable task, boolean cancelable, final boolean autoDismiss) {
        // parent must be a ViewGroup, or the cast throws.
        container = (ViewGroup) parent;
        overlay = new FrameLayout(activity);
        overlay.setBackgroundColor(Color.parseColor("#66000000"));
        // Clickable even when not cancelable, so touches stop at the layer instead of reaching the
        // views beneath it.
        overlay.setClickable(true);
        ProgressBar progressBar = new ProgressBar(activity);
        overlay.addView(progressBar, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        if (cancelable) {
            overlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        container.addView(overlay, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        showing = true;

        final long startTime = System.currentTimeMillis();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The task runs off the main thread, so it must not touch views.
                task.run();
                // Without autoDismiss, the caller must call dismiss itself.
                if (!autoDismiss) {
                    return;
                }
                // Example: a task taking 300 ms waits another 500 ms; one taking 1200 ms gives
                // max(0, -400) = 0 and closes at once.
                long delay = Math.max(0, MIN_SHOW_TIME - (System.currentTimeMillis() - startTime));
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }, delay);
            }
        }).start();
    }

    /**
     * 移除加载层并通知监听（只通知一次）
     */
    public void dismiss() {
        if (!showing) {
            return;
        }
        showing = false;
        container.removeView(overlay);
        // A listener must have been set before the layer is dismissed.
        dismissListener.onDismiss();
    }
}
