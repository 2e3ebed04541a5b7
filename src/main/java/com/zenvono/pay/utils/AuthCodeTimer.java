/*
 * Counts down 60 seconds in one-second ticks while driving a button's look. Each tick disables the
 * button and shows the remaining seconds on a grey wait background. The finish callback makes the
 * button clickable again, restores the green background and sets a text looked up by name. Ticks
 * only begin after the caller calls start().
 */
package com.zenvono.pay.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.widget.Button;

import com.zenvono.pay.PaySdkManager;

public class AuthCodeTimer extends CountDownTimer {
    private Button button;
    private Context context;

    public AuthCodeTimer(Context context, Button button) {
        super(60000, 1000);
        this.context = context;
        this.button = button;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        LogUtil.e("TimeCount", "onTick");
        button.setClickable(false);
        // Integer division truncates, so 59500 ms left shows "59s".
        button.setText(millisUntilFinished / 1000 + "s");
        button.setTextColor(Color.parseColor("#999999"));
        button.setBackgroundResource(ResourceUtil.getDrawableId(context, "bg_btn_time_wait"));
    }

    @Override
    public void onFinish() {
        LogUtil.e("TimeCount", "onFinish");
        button.setText(PaySdkManager.getStringByName("anfan_get_auth_code"));
        button.setClickable(true);
        button.setTextColor(Color.parseColor("#ffffff"));
        button.setBackgroundResource(ResourceUtil.getDrawableId(context, "bg_btn_green"));
        cancel();
    }
}
