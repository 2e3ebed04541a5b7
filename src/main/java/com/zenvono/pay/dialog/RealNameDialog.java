/*
 * Asks the player to complete real-name verification and reports the outcome to the SDK's
 * DismissCallback. Declining fires onDismiss at most once, guarded by notifyOnDismiss. Confirming
 * sets confirmed, dismisses without notifying and opens a VerifyDialog if the activity is still
 * alive.
 */
package com.zenvono.pay.dialog;

import android.content.Context;

import com.zenvono.pay.PaySdkManager;
import com.zenvono.pay.inter.DialogActionListener;
import com.zenvono.pay.inter.DismissCallback;

public class RealNameDialog extends ConfirmDialog {

	/**
	 * Captured when the dialog is built, so a callback registered on PaySdkManager later is not
	 * seen.
	 */
	private DismissCallback callback = PaySdkManager.getInstance().getSdkCallback();
	private boolean notifyOnDismiss = true;
	private boolean confirmed = false;

	public RealNameDialog(final Context context) {
		super(context, "", "", "");
		setConfirmText(getString("commit_go"));
		setMessage(getString("guide_real_name_hint"));
		setActionListener(new DialogActionListener() {

			@Override
			public void OnCancelListener() {
				// Cancel notifies before dismissing; the dismiss override then sees
				// notifyOnDismiss false and does not notify again.
				if (callback != null && notifyOnDismiss) {
					callback.onDismiss();
					notifyOnDismiss = false;
				}
				dismiss();
			}

			@Override
			public void OnAffirmListener() {
				confirmed = true;
				dismiss();
				if (isActivityAlive()) {
					new VerifyDialog(context, true, false).show();
				}

			}

		});
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Only the confirm action sets this flag, so handing off to VerifyDialog never reports a
		// dismiss here.
		if (confirmed) {
			return;
		}
		if (callback != null && notifyOnDismiss) {
			callback.onDismiss();
			notifyOnDismiss = false;
		}
	}

}
