/*
 * Backs a list of games, each row showing icon, name, type, size and info plus a download control.
 * The constructor registers the adapter with the download manager. updateItem then links each
 * start, pause, cancel, error and completion event to the matching game and redraws the list;
 * unregisterListener detaches the adapter. setGames first runs attachDownloadState, which records
 * install and update status and links or removes stored download tasks, so rows are drawn from
 * that state. Rows with an http or https URL and a package name get live download and delete
 * controls; other rows show a plain download label.
 */
package com.zenvono.pay.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvono.pay.PaySdkManager;
import com.zenvono.pay.entity.AppConfig;
import com.zenvono.pay.entity.GameInfo;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.utils.FormatUtil;
import com.zenvono.pay.utils.ImageLoader;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.ResourceUtil;
import com.game.alarm.download.DownloadItem;
import com.game.alarm.download.DownloadManager;
import com.game.alarm.download.DownloadService;
import com.game.alarm.download.DownloadTask;
import com.game.alarm.download.DownloadViewHelper;
import com.game.alarm.download.listener.DownloadListener;

import java.util.List;

public class GameListAdapter extends BaseAdapter implements OnClickListener,
		DownloadListener {

	AppConfig appConfig = PaySdkManager.getInstance().getAppConfig();
	UserInfo userInfo = PaySdkManager.getInstance().getCurrentUser();

	private List<GameInfo> games;

	private Activity activity;
	DownloadManager downloadManager;

	public GameListAdapter(Activity activity) {
		this.activity = activity;
		downloadManager = DownloadService.getDownloadManager(activity);
		// Must be paired with unregisterListener, which removes this adapter from the manager.
		downloadManager.addListener(this);
		imageLoader = ImageLoader.getInstance(activity);
	}

	public void setGames(List<GameInfo> games) {
		// The list is annotated in place and kept. setGames does not call notifyDataSetChanged, so
		// the caller must redraw.
		this.games = attachDownloadState(games);
	}

	@Override
	public int getCount() {
		// A null list shows zero rows.
		return games == null ? 0 : games.size();
	}

	@Override
	public Object getItem(int position) {
		return games.get(position);
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		GameViewHolder holder = null;
		// Views are inflated and looked up only for a new row; recycled rows reuse the holder
		// stored as the view's tag.
		if (v == null) {
			v = activity.getLayoutInflater().inflate(
					ResourceUtil.getLayoutId(activity,
							"item_more_game"),
					null, false);
			holder = new GameViewHolder();

			holder.name = v.findViewById(ResourceUtil
					.getId(activity,
							"item_name"));

			holder.type = v.findViewById(ResourceUtil
					.getId(activity,
							"gamenew_item_type"));
			holder.size = v.findViewById(ResourceUtil
					.getId(activity,
							"gamenew_item_size"));
			holder.info = v.findViewById(ResourceUtil
					.getId(activity,
							"gamenew_item_info"));
			holder.downloadLayout = v.findViewById(ResourceUtil
					.getId(activity,
							"fl_down"));
			holder.icon = v.findViewById(ResourceUtil
					.getId(activity,
							"gamenew_item_iv"));
			holder.deleteButton = v
					.findViewById(ResourceUtil
							.getId(activity,
									"iv_del"));

			v.setTag(holder);
		} else {
			holder = (GameViewHolder) v.getTag();
		}
		if (games != null && games.size() >= position) {
			final GameInfo game = games.get(position);
			imageLoader.load(game.getIconUrl(), holder.icon);
			holder.name.setText(game.getName());
			holder.type.setText(game.getType());
			// The size is parsed with Long.valueOf, so a non-numeric size throws
			// NumberFormatException.
			holder.size
					.setText(FormatUtil.formatSize(Long.valueOf(game.getSize())));
			holder.info.setText(game.getInfo());

			// The bar and label are looked up inside the download frame on every bind rather than
			// kept in the holder.
			final ProgressBar progressBar = holder.downloadLayout
					.findViewById(ResourceUtil.getId(activity,
							"gamenew_item_bar"));
			final TextView downloadText = holder.downloadLayout
					.findViewById(ResourceUtil.getId(activity,
							"gamenew_item_download"));

			if (isDownloadable(game)) {
				// Downloadable rows bind the delete icon, bar and label through DownloadViewHelper
				// and route taps on the frame to it.
				DownloadViewHelper.getInstance().bindView(game, holder.deleteButton,
						progressBar, downloadText);
				holder.downloadLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						DownloadViewHelper.getInstance().onDownloadClick(
								activity, game, progressBar, downloadText);
					}
				});

				holder.deleteButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Asks for confirmation first. Confirming deletes the task by download URL
						// and redraws the list; either button closes the dialog.
						new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT)
								.setMessage(
										PaySdkManager
												.getStringByName("af_ensure_delete_task_tip"))
								.setPositiveButton(
										PaySdkManager
												.getStringByName("af_delete"),
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												downloadManager.deleteTask(game
														.getDownloadUrl());
												notifyDataSetChanged();
												dialog.cancel();
											}
										})
								.setNegativeButton(
										PaySdkManager
												.getStringByName("af_cancel"),
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.cancel();
											}
										}).show();
					}
				});

			} else {
				// Resets everything a recycled downloadable row may have set: the delete icon is
				// hidden, the label reset, the bar filled by passing 1 of 1, and the click handler
				// removed.
				holder.deleteButton.setVisibility(View.GONE);
				downloadText.setText(PaySdkManager
						.getStringByName("af_download"));
				DownloadViewHelper.setProgress(progressBar, 1L, 1L);
				holder.downloadLayout.setOnClickListener(null);

			}
		}
		return v;
	}

	public static boolean isValidUrl(String url) {
		// Only http and https URLs pass; other schemes are rejected.
		return URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url);
	}

	public boolean isDownloadable(DownloadItem item) {

		// Both checks must pass; for example, an https URL with an empty package name is not
		// downloadable.
		if (!isValidUrl(item.getDownloadUrl())) {
			return false;
		}
		if (TextUtils.isEmpty(item.getPackageName())) {
			return false;
		}
		return true;
	}

	@Override
	public void onDownloadStart(DownloadTask task) {
		updateItem(task);
	}

	/**
	 * Matches the task to an item by id. A deleted task is detached, and any other state attaches
	 * it. The list is refreshed even when no item matches.
	 */
	protected void updateItem(DownloadTask task) {
		// Events that arrive before setGames are ignored.
		if (games == null)
			return;

		for (DownloadItem item : games) {
			if (!item.getId().equals(task.getId()))
				continue;

			if (task.getState() == DownloadTask.STATE_DELETED) {
				item.setDownloadTask(null);
			} else {
				item.setDownloadTask(task);
			}
			// Stops at the first matching id, so each event updates at most one item.
			break;
		}
		notifyDataSetChanged();
	}

	@Override
	public void onDownloadComplete(DownloadTask task) {
		updateItem(task);
		// The row is updated first, then the finished download is installed through this activity.
		downloadManager.install(task, activity);
	}

	@Override
	public void onDownloadError(DownloadTask task, String result, Exception exception) {
		updateItem(task);
	}

	@Override
	public void onDownloadPause(DownloadTask task) {
		updateItem(task);
	}

	@Override
	public void onDownloadCancel(DownloadTask task) {
		updateItem(task);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Progress events do not redraw the list.
	 */
	@Override
	public void onDownloadProgress(DownloadTask task) {
	}

	private static class GameViewHolder {
		public TextView name;
		public TextView type;
		public TextView info;
		public ImageView icon;
		public FrameLayout downloadLayout;
		public TextView size;
		public ImageView deleteButton;
	}

	@Override
	public void onClick(View v) {
		// 避免连续点击
		String tag = (String) v.getTag();
		// A view tagged "-1" stays clickable. Any other tag makes the view unclickable, so
		// repeated taps do nothing. The tag must be a non-null String.
		if (tag.equals("-1")) {
			return;
		} else {
			v.setClickable(false);
		}
	}

	ImageLoader imageLoader;

	/**
	 * Call when the adapter is no longer used, so the manager stops sending it events.
	 */
	public void unregisterListener() {
		downloadManager.removeListener(this);
	}

	/**
	 * 为GameList查询每个游戏是否已安装、是否需要更新，以及对应的下载任务
	 * 
	 * @param games
	 */
	public <T extends DownloadItem> List<T> attachDownloadState(List<T> games) {
		// Installed games get a task only if they need an update. Expired or deleted tasks are
		// removed from the manager instead of attached. Not-installed games get any live
		// task.
		for (T g : games) {
			// Tasks are looked up here by download URL, while updateItem matches them by id.
			DownloadTask task = downloadManager.getTask(g.getDownloadUrl());
			g.setInstalled(DownloadManager.isInstalled(activity, g.getPackageName()));
			if (g.isInstalled()) {

				g.setNeedUpdate(DownloadManager.needUpdate(activity,
						g.getPackageName(), g.getVersionCode()));

				if (g.isNeedUpdate() && task != null) {
					// 下载任务已失效或已删除时移除，否则关联到游戏
					if (task.isExpired() || task.getState() == DownloadTask.STATE_DELETED) {
						downloadManager.removeTask(task.getUrl());
					} else {
						g.setDownloadTask(task);
					}
					LogUtil.e("GameAdapter", "游戏1:" + g.getName() + ",下载信息："+task.toString());
				}
				// Installed games end here, whether or not an update is needed; only the
				// not-installed path below remains.
				continue;
			}
			if (task != null) {
				if (task.isExpired() || task.getState() == DownloadTask.STATE_DELETED) {
					downloadManager.removeTask(task.getUrl());
					continue;
				}
				g.setDownloadTask(task);
			}
		}
		return games;
	}

}
