// Replaces the games-list download library (com.game.alarm.download), which is not served here:
// downloads over HTTP (HttpURLConnection, one background thread per running task, resuming with a
// Range request) into StorageDirs.downloadDir, and tells its listeners on the main thread.
package com.game.alarm.download;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadManager {

    private static final int EVENT_START = 1;
    private static final int EVENT_PROGRESS = 2;
    private static final int EVENT_PAUSE = 3;
    private static final int EVENT_CANCEL = 4;
    private static final int EVENT_COMPLETE = 5;
    private static final int EVENT_ERROR = 6;

    // transfer() outcomes
    private static final int DONE = 0;
    private static final int STOPPED = 1;
    private static final int FAILED = 2;

    private final Context context;
    private final Map<String, DownloadTask> tasks = new LinkedHashMap<>();
    private final List<DownloadListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    DownloadManager(Context context) {
        this.context = context;
    }

    public void addListener(DownloadListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    /** The live task of this URL, or null. */
    public DownloadTask getTask(String url) {
        if (url == null) {
            return null;
        }
        synchronized (tasks) {
            return tasks.get(url);
        }
    }

    /**
     * Starts the item's download, or resumes its paused or failed one; a running or completed task
     * is returned as it is.
     */
    public DownloadTask startTask(DownloadItem item) {
        String url = item.getDownloadUrl();
        DownloadTask task;
        synchronized (tasks) {
            task = tasks.get(url);
            if (task == null) {
                File file = new File(downloadDir(), fileName(item));
                if (file.exists()) {
                    file.delete();
                }
                task = new DownloadTask(item.getId(), url, item.getName(), file);
                tasks.put(url, task);
            }
        }
        synchronized (task) {
            if (task.state == DownloadTask.STATE_COMPLETED) {
                return task;
            }
            task.stopRequested = false;
            if (task.running) {
                // A pause that the worker has not acted on yet is simply withdrawn.
                task.state = DownloadTask.STATE_DOWNLOADING;
                return task;
            }
            task.running = true;
            task.state = DownloadTask.STATE_WAITING;
        }
        startWorker(task);
        return task;
    }

    /** Stops a waiting or running download; its bytes stay for a later startTask. */
    public void pauseTask(String url) {
        DownloadTask task = getTask(url);
        if (task == null) {
            return;
        }
        synchronized (task) {
            if (task.state != DownloadTask.STATE_WAITING && task.state != DownloadTask.STATE_DOWNLOADING) {
                return;
            }
            task.stopRequested = true;
            task.state = DownloadTask.STATE_PAUSED;
        }
        dispatch(EVENT_PAUSE, task, null, null);
    }

    /** Stops the download, deletes its file and drops the task; listeners get onDownloadCancel. */
    public void deleteTask(String url) {
        DownloadTask task;
        synchronized (tasks) {
            task = tasks.remove(url);
        }
        if (task == null) {
            return;
        }
        boolean running;
        synchronized (task) {
            task.stopRequested = true;
            task.state = DownloadTask.STATE_DELETED;
            running = task.running;
        }
        // A running worker deletes the file itself once it has stopped writing.
        if (!running) {
            task.getFile().delete();
        }
        dispatch(EVENT_CANCEL, task, null, null);
    }

    /** Drops the task (stopping it if it runs) without telling the listeners; its file stays. */
    public void removeTask(String url) {
        DownloadTask task;
        synchronized (tasks) {
            task = tasks.remove(url);
        }
        if (task != null) {
            synchronized (task) {
                task.stopRequested = true;
            }
        }
    }

    /** Opens the system installer on the task's APK. */
    public boolean install(DownloadTask task, Context context) {
        if (task == null || task.getState() != DownloadTask.STATE_COMPLETED) {
            return false;
        }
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
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** StorageDirs.downloadDir; the app's own files folder when that cannot be made. */
    private File downloadDir() {
        File dir = StorageDirs.downloadDir;
        if (dir != null) {
            StorageDirs.ensureDirectories(dir);
            if (dir.isDirectory()) {
                return dir;
            }
        }
        dir = new File(context.getFilesDir(), "download");
        dir.mkdirs();
        return dir;
    }

    private static String fileName(DownloadItem item) {
        if (!TextUtils.isEmpty(item.getPackageName())) {
            return item.getPackageName() + "_" + item.getVersionCode() + ".apk";
        }
        return "download_" + Integer.toHexString(item.getDownloadUrl().hashCode()) + ".apk";
    }

    private void startWorker(final DownloadTask task) {
        Thread worker = new Thread(() -> {
            while (true) {
                int outcome = transfer(task);
                synchronized (task) {
                    // Resumed while it was stopping: go on from where the file ends.
                    if (outcome == STOPPED && !task.stopRequested && task.state != DownloadTask.STATE_DELETED) {
                        continue;
                    }
                    task.running = false;
                    if (task.state == DownloadTask.STATE_DELETED) {
                        task.getFile().delete();
                    }
                }
                return;
            }
        }, "download-" + task.getName());
        worker.setDaemon(true);
        worker.start();
    }

    private int transfer(DownloadTask task) {
        File file = task.getFile();
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            long start = file.exists() ? file.length() : 0;
            conn = (HttpURLConnection) new URL(task.getUrl()).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (start > 0) {
                conn.setRequestProperty("Range", "bytes=" + start + "-");
            }
            int code = conn.getResponseCode();
            boolean append;
            if (code == HttpURLConnection.HTTP_PARTIAL && start > 0) {
                append = true;
            } else if (code == HttpURLConnection.HTTP_OK) {
                append = false;
                start = 0;
            } else if (code == 416 && start > 0) {
                // Nothing left past what the file holds.
                task.totalSize = start;
                task.downloadedSize = start;
                return finish(task);
            } else {
                throw new IOException("HTTP " + code);
            }
            long length = conn.getContentLengthLong();
            synchronized (task) {
                if (task.stopRequested) {
                    return STOPPED;
                }
                task.downloadedSize = start;
                task.totalSize = length < 0 ? -1 : start + length;
                task.state = DownloadTask.STATE_DOWNLOADING;
            }
            dispatch(EVENT_START, task, null, null);

            in = conn.getInputStream();
            out = new FileOutputStream(file, append);
            byte[] buffer = new byte[16 * 1024];
            int lastPercent = task.getProgress();
            int n;
            while ((n = in.read(buffer)) != -1) {
                if (task.stopRequested) {
                    return STOPPED;
                }
                out.write(buffer, 0, n);
                task.downloadedSize += n;
                int percent = task.getProgress();
                if (percent != lastPercent) {
                    lastPercent = percent;
                    dispatch(EVENT_PROGRESS, task, null, null);
                }
            }
            out.flush();
            if (task.totalSize < 0) {
                task.totalSize = task.downloadedSize;
            } else if (task.downloadedSize < task.totalSize) {
                throw new IOException("connection closed at " + task.downloadedSize + " of " + task.totalSize);
            }
            return finish(task);
        } catch (IOException e) {
            synchronized (task) {
                if (task.stopRequested) {
                    return STOPPED;
                }
                task.state = DownloadTask.STATE_FAILED;
            }
            dispatch(EVENT_ERROR, task, e.getMessage() != null ? e.getMessage() : e.toString(), e);
            return FAILED;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private int finish(DownloadTask task) {
        synchronized (task) {
            if (task.state == DownloadTask.STATE_DELETED || task.stopRequested && getTask(task.getUrl()) != task) {
                return STOPPED;
            }
            // Every byte is in: a pause that came too late does not hold it back.
            task.stopRequested = false;
            task.state = DownloadTask.STATE_COMPLETED;
        }
        dispatch(EVENT_COMPLETE, task, null, null);
        return DONE;
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Runs on the main thread: now when called there, else posted to it. */
    private void dispatch(final int event, final DownloadTask task, final String result, final Exception e) {
        Runnable r = () -> {
            for (DownloadListener l : listeners) {
                switch (event) {
                    case EVENT_START:
                        l.onDownloadStart(task);
                        break;
                    case EVENT_PROGRESS:
                        l.onDownloadProgress(task);
                        break;
                    case EVENT_PAUSE:
                        l.onDownloadPause(task);
                        break;
                    case EVENT_CANCEL:
                        l.onDownloadCancel(task);
                        break;
                    case EVENT_COMPLETE:
                        l.onDownloadComplete(task);
                        break;
                    default:
                        l.onDownloadError(task, result, e);
                        break;
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }
}
