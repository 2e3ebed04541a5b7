/*
 * Confirms a successful payment using three texts from the "af_pay_flag" string array, which is
 * loaded once when the class initialises. The dialog cannot be cancelled. One action opens
 * customer service and leaves the dialog showing; the other dismisses it and finishes the
 * activity.
 */
package com.zenvono.pay.dialog;

import android.app.Activity;

import com.zenvono.pay.PaySdkManager;
import com.zenvono.pay.inter.DialogActionListener;
import com.zenvono.pay.utils.NavigationUtil;

public class PaySuccessDialog extends ConfirmDialog {

	/**
	 * Filled in the static block; the constructor reads indexes 0 to 2, so the array needs at
	 * least three entries.
	 */
	private static String[] payFlags;
	private Activity activity;

	public PaySuccessDialog(Activity activity) {
		super(activity, payFlags[0], payFlags[1], payFlags[2]);
		this.activity = activity;
		setMessage(PaySdkManager.getStringByName("af_pay_succ_tip"));
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		setActionListener(new DialogActionListener() {

			@Override
			public void OnCancelListener() {
				// 打开客服页面
				NavigationUtil.openCustomerService(PaySuccessDialog.this.activity);

			}

			@Override
			public void OnAffirmListener() {
				dismiss();
				PaySuccessDialog.this.activity.finish();
			}
		});
	}

	static {
		// Runs on first use of the class, so PaySdkManager must already resolve resources by then.
		payFlags = PaySdkManager.getStringArrayByName("af_pay_flag");
	}
}
