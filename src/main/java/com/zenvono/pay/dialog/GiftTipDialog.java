/*
 * Shows the gift tip with close and bind actions. Close only dismisses, while bind dismisses and
 * then opens the binding page through NavigationUtil with the stored activity. The context is
 * cast, so it must be an Activity, and taps outside do not close the dialog.
 */
package com.zenvono.pay.dialog;

import android.app.Activity;
import android.content.Context;

import com.zenvono.pay.PaySdkManager;
import com.zenvono.pay.inter.DialogActionListener;
import com.zenvono.pay.utils.NavigationUtil;

public class GiftTipDialog extends ConfirmDialog {

	private Activity activity;

	public GiftTipDialog(Context context) {
		super(context, null, PaySdkManager.getStringByName("af_close"), PaySdkManager.getStringByName("af_go_bind"));
		activity = (Activity) context;
		setMessage(PaySdkManager.getStringByName("af_gift_get_tip"));
		setCanceledOnTouchOutside(false);
		setActionListener(new DialogActionListener() {

			@Override
			public void OnCancelListener() {
				GiftTipDialog.this.dismiss();
			}

			@Override
			public void OnAffirmListener() {
				GiftTipDialog.this.dismiss();
				NavigationUtil.openBindPage(activity);
			}
		});

	}

}
