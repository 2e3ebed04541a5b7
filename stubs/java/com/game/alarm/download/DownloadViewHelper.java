// Replaces the games-list download library (com.game.alarm.download), which is not served here:
// shows an item's download state on its row (button text, progress bar, delete button), keeps the
// bound rows up to date from the DownloadManager, and acts on a click of the download button.
package com.game.alarm.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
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

    private static DownloadViewHelper instance;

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

    public static synchronized DownloadViewHelper getInstance() {
        if (instance == null) {
            instance = new DownloadViewHelper();
        }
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
     * Downloading: pauses. Paused or failed: resumes. Completed: installs, or downloads again when
     * the file has gone.
     */
    public void onDownloadClick(Activity activity, DownloadItem item, ProgressBar progressBar, TextView text) {
        DownloadManager m = manager(activity);
        DownloadTask task = taskOf(item);
        if (task == null) {
            if (item.isInstalled() && !item.isNeedUpdate()) {
                openApp(activity, item.getPackageName());
                return;
            }
            item.setDownloadTask(m.startTask(item));
        } else {
            switch (task.getState()) {
                case DownloadTask.STATE_WAITING:
                case DownloadTask.STATE_DOWNLOADING:
                    m.pauseTask(task.getUrl());
                    break;
                case DownloadTask.STATE_COMPLETED:
                    if (task.isExpired()) {
                        m.removeTask(task.getUrl());
                        item.setDownloadTask(m.startTask(item));
                    } else {
                        m.install(task, activity);
                    }
                    break;
                default:
                    item.setDownloadTask(m.startTask(item));
                    break;
            }
        }
        Binding binding = bindings.get(progressBar);
        ImageView deleteButton = binding != null && binding.item == item ? binding.deleteButton.get() : null;
        render(item, deleteButton, progressBar, text);
    }

    /** Draws current of total as a 0-100 bar; an unknown total draws it empty. */
    public static void setProgress(ProgressBar progressBar, long current, long total) {
        progressBar.setMax(100);
        progressBar.setProgress(total > 0 ? (int) Math.min(100, current * 100 / total) : 0);
    }

    /** The manager's task for the item; none for an installed game that needs no update. */
    private DownloadTask taskOf(DownloadItem item) {
        if (manager == null || (item.isInstalled() && !item.isNeedUpdate())) {
            return null;
        }
        return manager.getTask(item.getDownloadUrl());
    }

    private void render(DownloadItem item, ImageView deleteButton, ProgressBar progressBar, TextView text) {
        Context context = progressBar.getContext();
        DownloadTask task = taskOf(item);
        if (deleteButton != null) {
            deleteButton.setVisibility(task == null ? View.GONE : View.VISIBLE);
        }
        if (task == null) {
            if (item.isInstalled() && !item.isNeedUpdate()) {
                setProgress(progressBar, 1L, 1L);
                text.setText(label(context, "af_open", "Open"));
            } else {
                setProgress(progressBar, 0L, 1L);
                text.setText(item.isInstalled() ? label(context, "af_update", "Update")
                        : label(context, "af_download", "Download"));
            }
            return;
        }
        setProgress(progressBar, task.getDownloadedSize(), task.getTotalSize());
        switch (task.getState()) {
            case DownloadTask.STATE_WAITING:
                text.setText(label(context, "af_download_wait", "Waiting"));
                break;
            case DownloadTask.STATE_DOWNLOADING:
                text.setText(task.getProgress() + "%");
                break;
            case DownloadTask.STATE_PAUSED:
                text.setText(label(context, "af_download_continue", "Continue"));
                break;
            case DownloadTask.STATE_FAILED:
                text.setText(label(context, "af_download_retry", "Retry"));
                break;
            default:
                setProgress(progressBar, 1L, 1L);
                text.setText(label(context, "af_install", "Install"));
                break;
        }
    }

    /** The app's string of this name, or the library's own text when the app has none. */
    private static String label(Context context, String name, String text) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id != 0 ? context.getString(id) : text;
    }

    private static void openApp(Activity activity, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            activity.startActivity(intent);
        }
    }

    /** Redraws every bound row showing this task's URL. */
    private void refresh(DownloadTask task) {
        for (Map.Entry<ProgressBar, Binding> entry : new ArrayList<>(bindings.entrySet())) {
            Binding binding = entry.getValue();
            TextView text = binding.text.get();
            if (text != null && TextUtils.equals(binding.item.getDownloadUrl(), task.getUrl())) {
                render(binding.item, binding.deleteButton.get(), entry.getKey(), text);
            }
        }
    }

    @Override
    public void onDownloadStart(DownloadTask task) {
        refresh(task);
    }

    @Override
    public void onDownloadProgress(DownloadTask task) {
        refresh(task);
    }

    @Override
    public void onDownloadPause(DownloadTask task) {
        refresh(task);
    }

    @Override
    public void onDownloadCancel(DownloadTask task) {
        refresh(task);
    }

    @Override
    public void onDownloadComplete(DownloadTask task) {
        refresh(task);
    }

    @Override
    public void onDownloadError(DownloadTask task, String result, Exception exception) {
        refresh(task);
    }
}
