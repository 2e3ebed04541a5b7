/*
 * Tells the player a bound email is needed for a gift and offers to open email binding. Close only
 * dismisses; the bind action dismisses first and then calls NavigationUtil.openEmailBinding with
 * the stored activity. The context is cast, so it must be an Activity, and taps outside are
 * ignored.
 */
package com.zenvono.pay.dialog;

import android.app.Activity;
import android.content.Context;

import com.zenvono.pay.PaySdkManager;
import com.zenvono.pay.inter.DialogActionListener;
import com.zenvono.pay.utils.NavigationUtil;

public class GiftEmailDialog extends ConfirmDialog {

	private Activity activity;

	public GiftEmailDialog(Context context) {
		super(context, null, PaySdkManager.getStringByName("af_close"), PaySdkManager.getStringByName("af_go_bind"));
		activity = (Activity) context;
		setMessage(PaySdkManager.getStringByName("gift_need_email"));
		setCanceledOnTouchOutside(false);
		setActionListener(new DialogActionListener() {

			@Override
			public void OnCancelListener() {
				GiftEmailDialog.this.dismiss();
			}

			@Override
			public void OnAffirmListener() {
				GiftEmailDialog.this.dismiss();
				NavigationUtil.openEmailBinding(activity);
			}
		});

	}

}
