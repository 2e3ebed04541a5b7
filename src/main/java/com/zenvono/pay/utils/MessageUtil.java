/*
 * Shows a short toast.
 */
package com.zenvono.pay.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * 提示消息
 */
public class MessageUtil {

    public static void showToast(Context context, String message) {
        // Null or empty text shows nothing, so callers can pass a server message without checking
        // it.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
