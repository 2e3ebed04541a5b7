/*
 * Shows a blocking message that logs the player out. Showing it closes every activity tracked by
 * BaseActivity, hides the float ball, stops its timer, dismisses open BaseDialogs and marks the
 * current user offline. Touch outside, the cancel flag and the back key are all disabled, so the
 * single button is the only exit; it dismisses and asks PaySdkManager to change account with the
 * stored activity.
 */
package com.zenvono.pay.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zenvono.pay.FloatBallManager;
import com.zenvono.pay.PaySdkManager;
import com.zenvono.pay.activity.BaseActivity;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.utils.DensityUtil;
import com.zenvono.pay.utils.ResourceUtil;

public class ForcedExitDialog extends Dialog implements View.OnClickListener {

	private ViewGroup contentView;
	private TextView messageView;
	private Button confirmButton;
	private Activity activity;

	private String message;

	public ForcedExitDialog(Context context, int messageId) {
		super(context);
		// The context is cast, so it must be an Activity; any other Context throws
		// ClassCastException here.
		activity = (Activity) context;
		message = activity.getString(messageId);
		initViews();
	}

	public ForcedExitDialog(Context context, String message) {
		super(context);
		activity = (Activity) context;
		this.message = message;
		initViews();
	}

	private void initViews() {
		contentView = (ViewGroup) getLayoutInflater().inflate(ResourceUtil.getLayoutId(getContext(), "dialog_forced_exit"),
				null);
		messageView = (TextView) ResourceUtil.findViewByName(activity, contentView, "tv_msg");
		confirmButton = (Button) ResourceUtil.findViewByName(activity, contentView, "anfan_btn_confirm");
		confirmButton.setOnClickListener(this);
		// With a null or empty message, the layout's own text in tv_msg stays in place.
		if(!TextUtils.isEmpty(message)){
			messageView.setText(message);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(contentView);
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams params = dialogWindow.getAttributes();
		// Fixes the window width at 287 dp, converted to pixels for the device density.
		params.width = DensityUtil.dpToPx(activity.getBaseContext(), 287.0F);

		dialogWindow.setAttributes(params);
	}

	@Override
	public void onClick(View view) {
		this.dismiss();
		PaySdkManager.getInstance().changeAccount(activity);
	}

	@Override
	public void show() {
		super.show();
		BaseActivity.finishAll();
		PaySdkManager.getInstance().hideFloatBall();
		FloatBallManager.getInstance().stopTimer(PaySdkManager.getInstance().getCurrentActivity());
		// Teardown runs after super.show(), so this dialog is already on screen while the
		// activities and dialogs behind it close.
		BaseDialog.dismissAll();
		// 重置用户登录状态
		UserInfo user = PaySdkManager.getInstance().getCurrentUser();
		// Online state 0 is written only when a current user exists; with no user the step is
		// skipped.
		if(user != null){
			user.setOnlineState(0);
		}
	}

	@Override
	public void onBackPressed() {
		// 屏蔽返回键
	}



}
