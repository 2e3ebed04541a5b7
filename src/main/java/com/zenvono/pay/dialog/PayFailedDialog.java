/*
 * Reports a failed payment and points the player to customer service. The cancel action, labelled
 * with the contact-service string, dismisses and then opens the customer-service page; the other
 * action only dismisses. Both call dismiss only while the activity is alive and the dialog is
 * showing. A tap outside also closes the dialog.
 */
package com.zenvono.pay.dialog;

import android.app.Activity;

import com.zenvono.pay.PaySdkManager;
import com.zenvono.pay.inter.DialogActionListener;
import com.zenvono.pay.utils.NavigationUtil;

public class PayFailedDialog extends ConfirmDialog {

	private Activity activity;

	public PayFailedDialog(Activity activity) {
		super(activity, PaySdkManager.getStringByName("af_pay_failed"), PaySdkManager.getStringByName("af_contact_service"), null);
		this.activity = activity;
		setMessage(PaySdkManager.getStringByName("af_server_helper"));
		setCanceledOnTouchOutside(true);
		setActionListener(new DialogActionListener() {

			@Override
			public void OnCancelListener() {
				if (isActivityAlive() && isShowing()) {
					dismiss();
				}
				// 打开客服页面
				NavigationUtil.openCustomerService(PayFailedDialog.this.activity);

			}

			@Override
			public void OnAffirmListener() {
				if (isActivityAlive() && isShowing()) {
					dismiss();
				}

			}
		});
	}

}
