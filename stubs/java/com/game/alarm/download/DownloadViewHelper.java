// Replaces the games-list download library (com.game.alarm.download), which is not served here:
// shows an item's download state on its row (button text, progress bar, delete button), keeps the
// bound rows up to date from the DownloadManager, and acts on a click of the download button.
package com.game.alarm.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.game.alarm.download.listener.DownloadListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

public class DownloadViewHelper implements DownloadListener {

    private static final DownloadViewHelper instance = new DownloadViewHelper();

    /** A row's views; keyed by its progress bar, so a recycled row is bound to its new item. */
    private static class Binding {
        final DownloadItem item;
        final WeakReference<ImageView> deleteButton;
        final WeakReference<TextView> text;

        Binding(DownloadItem item, ImageView deleteButton, TextView text) {
            this.item = item;
            this.deleteButton = new WeakReference<>(deleteButton);
            this.text = new WeakReference<>(text);
        }
    }

    private final Map<ProgressBar, Binding> bindings = new WeakHashMap<>();
    private DownloadManager manager;

    public static DownloadViewHelper getInstance() {
        return instance;
    }

    private DownloadManager manager(Context context) {
        if (manager == null) {
            manager = DownloadService.getDownloadManager(context);
            manager.addListener(this);
        }
        return manager;
    }

    /** Shows the item on the row and keeps the row following the item's download. */
    public void bindView(DownloadItem item, ImageView deleteButton, ProgressBar progressBar, TextView text) {
        manager(progressBar.getContext());
        bindings.put(progressBar, new Binding(item, deleteButton, text));
        render(item, deleteButton, progressBar, text);
    }

    /**
     * Nothing downloaded: starts the download, or opens the game when it is installed and current.
     * Failed: downloads again. Completed: installs, or downloads again when the file has gone.
     * Downloading: nothing.
     */
    public void onDownloadClick(Activity activity, DownloadItem item, ProgressBar progressBar, TextView text) {
        DownloadManager m = manager(activity);
        DownloadTask task = taskOf(item);
        if (task == null && item.isInstalled() && !item.isNeedUpdate()) {
            Intent launch = activity.getPackageManager().getLaunchIntentForPackage(item.getPackageName());
            if (launch != null) {
                activity.startActivity(launch);
            }
        } else if (task != null && task.getState() == DownloadTask.STATE_COMPLETED && !task.isExpired()) {
            m.install(task, activity);
        } else if (task == null || task.getState() != DownloadTask.STATE_DOWNLOADING) {
            item.setDownloadTask(m.startTask(item));
            refresh(item.getDownloadUrl());
        }
    }

    /** Draws current of total as a 0-100 bar. */
    public static void setProgress(ProgressBar progressBar, long current, long total) {
        progressBar.setMax(100);
        progressBar.setProgress((int) (current * 100 / total));
    }

    /** The manager's task for the item; none for an installed game that needs no update. */
    private DownloadTask taskOf(DownloadItem item) {
        return item.isInstalled() && !item.isNeedUpdate() ? null : manager.getTask(item.getDownloadUrl());
    }

    private void render(DownloadItem item, ImageView deleteButton, ProgressBar progressBar, TextView text) {
        DownloadTask task = taskOf(item);
        if (deleteButton != null) {
            deleteButton.setVisibility(task == null ? View.GONE : View.VISIBLE);
        }
        if (task == null) {
            boolean current = item.isInstalled() && !item.isNeedUpdate();
            setProgress(progressBar, current ? 1L : 0L, 1L);
            text.setText(current ? "Open" : item.isInstalled() ? "Update" : "Download");
        } else if (task.getState() == DownloadTask.STATE_COMPLETED) {
            setProgress(progressBar, 1L, 1L);
            text.setText("Install");
        } else {
            setProgress(progressBar, task.getProgress(), 100L);
            text.setText(task.getState() == DownloadTask.STATE_FAILED ? "Retry" : task.getProgress() + "%");
        }
    }

    /** Redraws every bound row showing this URL. */
    private void refresh(String url) {
        for (Map.Entry<ProgressBar, Binding> entry : new ArrayList<>(bindings.entrySet())) {
            Binding binding = entry.getValue();
            TextView text = binding.text.get();
            if (text != null && url.equals(binding.item.getDownloadUrl())) {
                render(binding.item, binding.deleteButton.get(), entry.getKey(), text);
            }
        }
    }

    @Override
    public void onDownloadStart(DownloadTask task) {
        refresh(task.getUrl());
    }

    @Override
    public void onDownloadProgress(DownloadTask task) {
        refresh(task.getUrl());
    }

    @Override
    public void onDownloadPause(DownloadTask task) {
    }

    @Override
    public void onDownloadCancel(DownloadTask task) {
        refresh(task.getUrl());
    }

    @Override
    public void onDownloadComplete(DownloadTask task) {
        refresh(task.getUrl());
    }

    @Override
    public void onDownloadError(DownloadTask task, String result, Exception exception) {
        refresh(task.getUrl());
    }
}
