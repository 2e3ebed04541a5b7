// Replaces the games-list download library (com.game.alarm.download), which is not served here:
// downloads over HTTP (HttpURLConnection, one background thread per task) into
// StorageDirs.downloadDir, and tells its listeners on the main thread.
package com.game.alarm.download;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.game.alarm.download.listener.DownloadListener;
import com.zenvono.pay.utils.AppUtil;
import com.zenvono.pay.utils.StorageDirs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class DownloadManager {

    /** Tasks by URL; used on the main thread only. */
    private final Map<String, DownloadTask> tasks = new HashMap<>();
    private final List<DownloadListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void addListener(DownloadListener listener) {
        listeners.add(listener);
    }

    public void removeListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    /** The task of this URL, or null. */
    public DownloadTask getTask(String url) {
        return tasks.get(url);
    }

    /** Downloads the item from the start, as a new task of its URL. */
    public DownloadTask startTask(DownloadItem item) {
        StorageDirs.ensureDirectories(StorageDirs.downloadDir);
        final DownloadTask task = new DownloadTask(item.getId(), item.getDownloadUrl(),
                new File(StorageDirs.downloadDir, item.getPackageName() + "_" + item.getVersionCode() + ".apk"));
        tasks.put(task.getUrl(), task);
        new Thread(() -> transfer(task)).start();
        return task;
    }

    /** Stops the download, deletes its file and drops the task; listeners get onDownloadCancel. */
    public void deleteTask(String url) {
        final DownloadTask task = tasks.remove(url);
        if (task == null) {
            return;
        }
        synchronized (task) {
            task.state = DownloadTask.STATE_DELETED;
            task.getFile().delete();
        }
        dispatch(l -> l.onDownloadCancel(task));
    }

    /** Drops the task without telling the listeners. */
    public void removeTask(String url) {
        tasks.remove(url);
    }

    /** Opens the system installer on the task's APK. */
    public boolean install(DownloadTask task, Context context) {
        return AppUtil.installApk(context, task.getFile());
    }

    public static boolean isInstalled(Context context, String packageName) {
        return packageInfo(context, packageName) != null;
    }

    /** True when the package is installed with a version below versionCode. */
    public static boolean needUpdate(Context context, String packageName, int versionCode) {
        PackageInfo info = packageInfo(context, packageName);
        return info != null && info.versionCode < versionCode;
    }

    private static PackageInfo packageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Runs on the task's thread; a deleted task stops at the next read. */
    private void transfer(final DownloadTask task) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(task.getUrl()).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            task.totalSize = conn.getContentLengthLong();
            dispatch(l -> l.onDownloadStart(task));
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(task.getFile())) {
                byte[] buffer = new byte[16 * 1024];
                int lastPercent = 0;
                int n;
                while (task.state != DownloadTask.STATE_DELETED && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    task.downloadedSize += n;
                    if (task.getProgress() != lastPercent) {
                        lastPercent = task.getProgress();
                        dispatch(l -> l.onDownloadProgress(task));
                    }
                }
            }
            synchronized (task) {
                if (task.state == DownloadTask.STATE_DELETED) {
                    task.getFile().delete();
                    return;
                }
                task.totalSize = task.downloadedSize;
                task.state = DownloadTask.STATE_COMPLETED;
            }
            dispatch(l -> l.onDownloadComplete(task));
        } catch (final IOException e) {
            task.state = DownloadTask.STATE_FAILED;
            dispatch(l -> l.onDownloadError(task, e.toString(), e));
        }
    }

    private void dispatch(final Consumer<DownloadListener> event) {
        mainHandler.post(() -> {
            for (DownloadListener listener : listeners) {
                event.accept(listener);
            }
        });
    }
}
