/*
 * Prompts for a game update, then downloads and installs the package. onCreate fills the message
 * with the app label and target version, and builds a progress bar and percentage label that stay
 * detached until the download starts. Pressing update checks the URL, locks the button and hands
 * the URL to FileDownloader, whose callbacks drive the UI. onStart swaps the buttons for the
 * progress views and onProgress updates them. onSuccess and onFailure dismiss with a toast, and
 * success also launches the APK install. show() finishes all tracked activities.
 */
package com.zenvono.pay.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvono.commonapi.device.DeviceUtil;
import com.zenvono.commonapi.device.FileDownloader;
import com.zenvono.pay.PaySdkManager;
import com.zenvono.pay.activity.BaseActivity;
import com.zenvono.pay.utils.AppUtil;
import com.zenvono.pay.utils.DensityUtil;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.ResourceUtil;
import com.zenvono.pay.view.TitleView;

import java.io.File;

public class GameUpdateDialog extends BaseDialog {

	Context context;
	String updateUrl;
	String versionName;
	boolean forceUpdate;

	private TitleView titleView;

	/**
	 * forceUpdate decides whether a cancel path exists; versionName is used only in the message
	 * text.
	 */
	public GameUpdateDialog(Context context, String updateUrl, String versionName, boolean forceUpdate) {
		super(context);

		this.context = context;
		this.updateUrl = updateUrl;
		this.versionName = versionName;
		this.forceUpdate = forceUpdate;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View rootView = View.inflate(context, ResourceUtil.getLayoutId(this.context, "dialog_game_update"), null);
		setContentView(rootView);
		final LinearLayout llUpdateContent = rootView.findViewById(ResourceUtil.getViewId(context, "ll_update_content"));

		final TextView tvUpdate = rootView.findViewById(ResourceUtil.getViewId(context, "tv_update"));
		// The format string takes two arguments in order: the app label from the package manager,
		// then versionName.
		tvUpdate.setText(String.format(context.getResources().getString(ResourceUtil.getStringId(context, "anfan_update_txt")), context
				.getApplicationInfo().loadLabel(context.getPackageManager()).toString(), versionName));
		titleView = rootView.findViewById(ResourceUtil.getViewId(context, "title_view"));
		titleView.setTitleText(ResourceUtil.getStringId(context, "af_update_game"));
		titleView.setIvBackGone(true);
		final Button btnUpdate = rootView.findViewById(ResourceUtil.getViewId(context, "btn_update"));
		final Button btnCancel = rootView.findViewById(ResourceUtil.getViewId(context, "btn_cancel"));

		// Built in code so it can be added to ll_update_content only once onStart fires; a max of
		// 100 makes progress values read as percentages.
		final ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		Drawable drawable = context.getResources().getDrawable(ResourceUtil.getDrawableId(context, "af_progressbar_horizontal"));
		progressBar.setProgressDrawable(drawable);
		progressBar.setMax(100);
		final TextView progressText = new TextView(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, 0, DeviceUtil.dpToPx(context, 15));
		progressText.setLayoutParams(params);
		progressText.setGravity(Gravity.CENTER);
		progressText.setTextColor(Color.parseColor("#ff000000"));
		progressText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0F);

		setCanceledOnTouchOutside(false);
		// A forced update hides the cancel button and ignores the back key, leaving update as the
		// only action. An optional update lets both the back key and the cancel button dismiss.
		if (forceUpdate) {
			btnCancel.setVisibility(View.GONE);
			setCancelable(false);
		} else {
			setCancelable(true);
			btnCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}

		btnUpdate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only http and https URLs are downloaded; any other address makes the button do nothing.
				if (!URLUtil.isHttpUrl(updateUrl) && !URLUtil.isHttpsUrl(updateUrl)) {
					return;
				}

				tvUpdate.setVisibility(View.GONE);
				final String prefix = PaySdkManager.getStringByName("af_update_progress");
				// The label reads prefix + "0%" before any callback arrives. The button stops
				// accepting clicks so a second tap cannot start another download.
				progressText.setText(prefix + "0%");
				btnUpdate.setClickable(false);

				FileDownloader.download(updateUrl, new FileDownloader.DownloadListener() {
					@Override
					public void onProgress(int progress) {
						progressBar.setProgress(progress);
						// A progress of 45 puts the bar at 45 of 100 and the label at prefix +
						// "45%".
						progressText.setText(prefix + progress + "%");
					}

					@Override
					public void onSuccess(File file) {
						// Dismisses before installing, so this dialog does not cover the install
						// screen.
						GameUpdateDialog.this.dismiss();
						Toast.makeText(context, PaySdkManager.getStringByName("af_download_succ"), Toast.LENGTH_SHORT)
								.show();
						AppUtil.installApk(context, file);
					}

					@Override
					public void onStart() {
						// Once the download starts the dialog can no longer be cancelled, even for
						// an optional update, and both buttons are hidden. The label is added
						// before the bar, so it comes first in the container.
						GameUpdateDialog.this.setCancelable(false);
						btnUpdate.setVisibility(View.GONE);
						btnCancel.setVisibility(View.GONE);
						llUpdateContent.addView(progressText);
						llUpdateContent.addView(progressBar);
						DensityUtil.setTopMargin(progressBar, DensityUtil.dpToPx(context, 12.0F));

						// Makes the container visible if it is not already shown.
						if (!llUpdateContent.isShown()) {
							llUpdateContent.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onFailure() {
						// A failed download closes the dialog with a toast, and the update cannot
						// be retried from it.
						GameUpdateDialog.this.dismiss();
						Toast.makeText(context, PaySdkManager.getStringByName("af_download_failed"), Toast.LENGTH_SHORT)
								.show();
					}
				});
			}
		});
	}

	@Override
	public void show() {
		super.show();
		LogUtil.e(getDialogTag(), "游戏更新时，所有的页面杀死");
		// Every tracked activity is finished once the dialog is up, so it outlives the screens
		// beneath it.
		BaseActivity.finishAll();
	}

}
