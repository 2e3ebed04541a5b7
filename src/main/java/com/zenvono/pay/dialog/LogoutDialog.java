/*
 * Asks the user to confirm leaving the game and shows the af_logout_tip message. Cancel only
 * closes the dialog, while confirm closes it and then calls PaySdkManager logout.
 */
package com.zenvono.pay.dialog;

import android.content.Context;

import com.zenvono.pay.PaySdkManager;
import com.zenvono.pay.inter.DialogActionListener;

/**
 * 退出游戏确认：确认后 PaySdkManager.logout()，由游戏收到 onLogout 后结束。
 */
public class LogoutDialog extends ConfirmDialog {

    public LogoutDialog(Context context) {
        super(context, null, PaySdkManager.getStringByName("af_cancel"), PaySdkManager.getStringByName("af_affirm"));
        setMessage(getString("af_logout_tip"));
        setActionListener(new DialogActionListener() {

            @Override
            public void OnCancelListener() {
                dismiss();
            }

            @Override
            public void OnAffirmListener() {
                // Closed first, so the dialog is gone before logout runs.
                dismiss();
                PaySdkManager.getInstance().logout();
            }
        });
    }

}
