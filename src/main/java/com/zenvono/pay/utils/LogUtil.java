/*
 * Thin gate over android.util.Log: all four methods check one static flag, which starts off false.
 */
package com.zenvono.pay.utils;

import android.util.Log;

/**
 * 日志工具，只有 setLogEnabled(true) 后才输出
 */
public class LogUtil {

    private static boolean logEnabled = false;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void e(String tag, String msg) {
        if (logEnabled) {
            // String.valueOf turns a null message into the text null, since Log refuses a null
            // message.
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, Throwable tr) {
        if (logEnabled) {
            // Passes the throwable as well as its text, so the stack trace is logged too.
            Log.e(tag, String.valueOf(tr), tr);
        }
    }

    public static void i(String tag, String msg) {
        if (logEnabled) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (logEnabled) {
            Log.d(tag, String.valueOf(msg));
        }
    }
}
