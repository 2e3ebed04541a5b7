/*
 * Fetches notices from the server, parses them, and shows them one at a time on an activity.
 * requestNotices starts an asynchronous call. Its success handler builds the notice list and a
 * shared iterator, then passes the first notice to showNotice. showNotice chooses a text dialog, a
 * picture dialog or a web page by type, and moves on to the next notice when a show rule forbids
 * the current one. For a text dialog, it chains the next notice when that dialog is cancelled. The
 * list, the iterator and the current dialog are instance state shared by these steps, so a later
 * successful request replaces the list and iterator in use.
 */
package com.zenvono.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenvono.commonapi.ApiClient;
import com.zenvono.commonapi.device.DeviceUtil;
import com.zenvono.commonapi.device.GameConfig;
import com.zenvono.commonapi.net.RequestCallback;
import com.zenvono.pay.activity.WebActivity;
import com.zenvono.pay.view.LoadingDialog;
import com.zenvono.pay.dialog.NoticeDialog;
import com.zenvono.pay.entity.Notice;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.utils.AppUtil;
import com.zenvono.pay.utils.DensityUtil;
import com.zenvono.pay.utils.ImageLoader;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公告管理：向服务器请求公告，并按展示规则依次展示。
 */
public class NoticeManager {

	/**
	 * Created eagerly; the private constructor means the class makes no other instance.
	 */
	public static NoticeManager instance = new NoticeManager();
	private static UserInfo currentUser;
	private ArrayList<Notice> notices;
	/**
	 * Cursor over notices, advanced by showNotice and by the cancel listener to reach the next
	 * notice. It must be set before showNotice runs, as parseNotices does.
	 */
	Iterator<Notice> noticeIterator;
	/**
	 * Holds the most recent text dialog; nothing here sets it back to null.
	 */
	private Dialog currentDialog;

	private NoticeManager() {
	}

	/**
	 * Every call re-reads the current user into the static field before returning the shared
	 * instance.
	 */
	public static NoticeManager getInstance() {
		currentUser = PaySdkManager.getInstance().getCurrentUser();
		return instance;
	}

	/**
	 * 向服务器请求公告信息
	 * 
	 * @param activity
	 */
	public void requestNotices(final Activity activity) {

		// The callback runs when the request finishes; a failure only writes a log line and
		// nothing is shown.
		ApiClient.getInstance().getNotices(activity, new RequestCallback() {

			@Override
			public void beginOnNetWork() {
			}

			@Override
			public void succeedOnResult(Object result) {
				parseNotices((String) result);
			}

			@Override
			public void failedOnError(int errorCode, String errorMsg) {
				LogUtil.i("NoticeMgr", "获取" + errorMsg);
			}

			// Expects an object with an int "code" and strings "msg" and "data". A missing key
			// throws JSONException, which is printed, and nothing is shown.
			public void parseNotices(String json) {
				try {
					JSONObject jsonobj = new JSONObject(json);

					int code = jsonobj.getInt("code");// 结果码
					String msg = jsonobj.getString("msg");// 消息
					String nodes = jsonobj.getString("data");// 节点信息
					
					// Only code 1 with non-empty data is treated as carrying notices.
					if (code == 1 && !AppUtil.isEmptyJson(nodes)) {
						JSONArray array = new JSONArray(nodes);
						if (array.length() > 0) {
							// A fresh list is built for each response. Entries for which
							// Notice.fromJson returns null are dropped, so an array of three with
							// one bad entry yields two notices.
							notices = new ArrayList<Notice>();
							for (int i = 0; i < array.length(); i++) {
								JSONObject node = array.getJSONObject(i);
								Notice notice = Notice.fromJson(node);
								if (notice != null) {
									notices.add(notice);
								}
							}
							if (!notices.isEmpty()) {
								// The first notice is taken here; the rest are reached only
								// through noticeIterator in showNotice.
								noticeIterator = notices.iterator(); // 保存迭代器，弹出框关闭后显示下一条
								showNotice(noticeIterator.next(), activity);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Type 1 is a text dialog, 2 a picture dialog and 3 a web page; any other type shows nothing.
	 * Show rule 0 shows every time, and any other rule is checked through AppUtil.shouldShowNotice.
	 */
	public void showNotice(Notice notice, final Activity activity) {
		int type = notice.getType(); // 类型
		int showRule = notice.getShowRule(); // 展示规则，0 为每次展示
		if (showRule == 0) {
			switch (type) {
			case 1: // 文字公告
				currentDialog = new NoticeDialog(activity, notice);
				// The dialog is built before this check. If the activity is finishing, it returns
				// without showing the dialog and without attaching the cancel listener.
				if (activity.isFinishing()) {
					return;
				}
				currentDialog.show();
				break;
			case 2: // 图片公告
				showPictureNotice(activity, notice);
				break;
			case 3: // 网页公告
				openWebPage(activity, notice);
				break;
			}
		} else {
		    // 根据唯一的 n_id 判断是否需要显示
			String noticeKey = notice.getId() + "," + GameConfig.appId + "," + showRule;
			LogUtil.e("NoticeMgr", "n_id:" + noticeKey);
			if (AppUtil.shouldShowNotice(activity, noticeKey)) {
				switch (type) {
				case 1: // 文字公告
					currentDialog = new NoticeDialog(activity, notice);
					if (activity.isFinishing()) {
						return;
					}
					currentDialog.show();
					break;
				case 2: // 图片公告
					showPictureNotice(activity, notice);
					break;
				case 3: // 网页公告
					openWebPage(activity, notice);
					break;
				}
			} else if (noticeIterator.hasNext()) {
				// 本条按规则不再展示时，接着展示下一条
				showNotice(noticeIterator.next(), activity);
				// Returns after the recursive call, so the listener step below runs only in the
				// call that showed a notice. If no next notice exists, control falls through
				// instead.
				return;
			}
		}
		// Cancelling the dialog shows the next notice, so text notices appear one after another.
		// Picture and web notices do not advance the iterator themselves.
		if (currentDialog != null) {
			currentDialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (noticeIterator.hasNext()) {
						showNotice(noticeIterator.next(), activity);
					}
				}
			});

		}
	}

	/**
	 * Builds a picture dialog sized to the screen and shows it only after the image has loaded.
	 */
	private void showPictureNotice(final Activity activity, final Notice notice) {
		int imageHeight, imageWidth;
		final ViewGroup layout = (ViewGroup) activity.getLayoutInflater().inflate(
				ResourceUtil.getLayoutId(activity, "dialog_activity"), null);
		ImageView ivMain = layout.findViewById(ResourceUtil.getId(
				activity, "iv_main"));

		ImageView ivClose = layout.findViewById(ResourceUtil.getId(
				activity, "iv_close"));

		// In landscape, height is 75% of screen height (1080 px gives 810 px) and width is derived
		// from it. In portrait, width is 90% of screen width (720 px gives 648 px) and height is
		// derived.
		if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) { // 横屏
			imageHeight = (int) (0.75 * DeviceUtil.getScreenHeight(activity));
			imageWidth = DensityUtil.getWidthByHeight(imageHeight);
		} else {
			imageWidth = (int) (0.9 * DeviceUtil.getScreenWidth(activity));
			imageHeight = DensityUtil.getHeightByWidth(imageWidth);
		}
		LogUtil.e("NoticeMgr", "imageHeight:" + imageHeight);
		LogUtil.e("NoticeMgr", "imageWidth:" + imageWidth);

		// Created now but shown in onSuccess; if loading fails, the dialog is never shown.
		final LoadingDialog dialog = new LoadingDialog(activity);
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow()
				.setBackgroundDrawableResource(android.R.color.transparent);

		ImageLoader.getInstance(activity).loadImage(notice.getImageUrl(), ivMain, imageWidth, imageHeight,
				new ImageLoader.Callback() {

					@Override
					public void onFailure() {
					}

					@Override
					public void onSuccess() {
						LogUtil.e("NoticeMgr", "图片加载成功");

						// The image loads asynchronously, so the activity may be finishing by now;
						// the dialog is not shown then.
						if (activity.isFinishing()) {
							return;
						}
						dialog.show();
						dialog.getWindow().setContentView(layout);

						// 加载完成后移除回调
						ImageLoader.getInstance(activity).setCallback(null);
					}
				});
		// Tapping the picture opens its link in WebActivity and then closes the dialog.
		ivMain.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, WebActivity.class);
				intent.putExtra("title", notice.getTitle());
				intent.putExtra("url", notice.getUrl());
				activity.startActivity(intent);
				if (!activity.isFinishing() && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
		ivClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!activity.isFinishing() && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
	}

	private void openWebPage(Activity activity, Notice notice) {
		Intent intent = new Intent(activity, WebActivity.class);
		intent.putExtra("url", notice.getUrl());
		intent.putExtra("title", notice.getTitle());
		// Skips starting WebActivity when the activity is already finishing.
		if (activity.isFinishing()) {
			return;
		}
		activity.startActivity(intent);
	}
}
