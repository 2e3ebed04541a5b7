package com.zenvono.pay.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvono.pay.activity.WebActivity;
import com.zenvono.pay.entity.Notice;
import com.zenvono.pay.utils.DensityUtil;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.NavigationUtil;
import com.zenvono.pay.utils.ResourceUtil;

import java.lang.reflect.Method;

public class NoticeDialog extends BaseDialog implements View.OnClickListener {

	private Activity activity;
	private Button confirmButton;
	private TextView titleView;
	private WebView webView;
	private RelativeLayout closeLayout;
	private Notice notice;

	public NoticeDialog(Context context, Notice notice) {
		super(context);
		// The context is cast, so it must be an Activity; notice is read throughout onCreate and
		// onClick.
		activity = (Activity) context;
		this.notice = notice;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ViewGroup contentView = (ViewGroup) getLayoutInflater().inflate(ResourceUtil.getLayoutId(getContext(),
				"dialog_notice"), null);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(contentView);
		webView = findViewById(ResourceUtil.getViewId(activity, "webView_content"));
		// 设置WebView默认使用的字符集解码
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		// 加载数据
		webView.loadDataWithBaseURL(null, notice.getContent(), "text/html", "utf-8", null);

		confirmButton = findViewById(ResourceUtil.getViewId(activity, "anfan_btn_confirm"));
		closeLayout = findViewById(ResourceUtil.getViewId(activity, "rl_notice_close"));
		confirmButton.setOnClickListener(this);
		closeLayout.setOnClickListener(this);

		if (!TextUtils.isEmpty(notice.getButtonText())) {
			confirmButton.setText(notice.getButtonText());
		}
		titleView = findViewById(ResourceUtil.getViewId(activity, "tv_notice_title"));
		if (!TextUtils.isEmpty(notice.getTitle())) {
			titleView.setText(notice.getTitle());
		}

		Window dialogWindow = getWindow();
		WindowManager.LayoutParams params = dialogWindow.getAttributes();
		// Uses the same 287 dp window width as the other fixed-width dialogs.
		params.width = DensityUtil.dpToPx(activity.getBaseContext(), 287.0F);

		dialogWindow.setAttributes(params);
		setCanceledOnTouchOutside(false);

		// The "go_finish" notice hides the close control so the only way out is the confirm button.
		if ("zy://go_finish".equals(notice.getAction())) {
			closeLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View view) {
		if (confirmButton == view) {
			// 判断action类型
			String action = "";
			// action为空时按空字符串处理
			if (TextUtils.isEmpty(notice.getAction())) {
				action = "";
			} else {
				action = notice.getAction();
			}
			// 如果没有跳转则关闭弹窗
			if (TextUtils.isEmpty(action)) {
				dismiss();
				// 如果以zy: 开头走功能跳转
			} else if (action.startsWith("zy://")) {
				// 获取跳转功能名称
				String methodName = action.substring(action.lastIndexOf("/") + 1);
				LogUtil.e(WebActivity.TAG, "使用反射方法名：" + methodName);
				try {
					Method innerMethod = getClass().getMethod(methodName);

					innerMethod.invoke(this);
					// For go_finish the process is killed inside invoke, so this dismiss is not
					// reached.
					dismiss();
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.e(WebActivity.TAG, "异常情况不能启动的方法名" + e.getMessage());
					dismiss();
				}
				// 如果是http:或https: 跳转WebActivity
			} else if (action.startsWith("http:") || action.startsWith("https:")) {
				// The full action URL goes to WebActivity under the "url" extra.
				Intent intent = new Intent(activity, WebActivity.class);
				intent.putExtra("url", action);
				activity.startActivity(intent);
				// An action that matches none of the branches, for example "ftp:x", leaves the
				// dialog open.
				dismiss();
			}
		} else if (closeLayout == view) {
			dismiss();
		}
	}

	/**
	 * 账号充值
	 */
	public void go_charge() {
		NavigationUtil.openRecharge(activity);
	}

	/**
	 * 打开游戏平台消息
	 */
	public void go_message() {
		NavigationUtil.openMessage(activity);
	}

	/**
	 * 打开游戏平台代金券
	 */
	public void go_coupon() {
		NavigationUtil.openCoupon(activity);
	}

	/**
	 * 打开游戏平台礼包
	 */
	public void go_gift() {
		NavigationUtil.openGift(activity);
	}

	/**
	 * 退出游戏
	 */
	public void go_finish() {
		// Ends the whole app process, not just the activity.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	public void onBackPressed() {
		if (!notice.getAction().equals("zy://go_finish")) {
			super.onBackPressed();
		}
	}

}
