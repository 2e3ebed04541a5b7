// Replaces the games-list download library (com.game.alarm.download), which is not served here:
// one download of one URL into the download folder, with its state and progress.
package com.game.alarm.download;

import java.io.File;

public class DownloadTask {

    public static final int STATE_WAITING = 1;
    public static final int STATE_DOWNLOADING = 2;
    public static final int STATE_PAUSED = 3;
    public static final int STATE_COMPLETED = 4;
    public static final int STATE_FAILED = 5;
    /** Deleted with its file and dropped by the manager; items let go of a task in this state. */
    public static final int STATE_DELETED = 8;

    private final String id;
    private final String url;
    private final String name;
    private final File file;

    volatile int state = STATE_WAITING;
    volatile long downloadedSize;
    volatile long totalSize = -1;

    // Worker control, guarded by this task's monitor (stopRequested is also read without it).
    boolean running;
    volatile boolean stopRequested;

    DownloadTask(String id, String url, String name, File file) {
        this.id = id;
        this.url = url;
        this.name = name;
        this.file = file;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public File getFile() {
        return file;
    }

    public int getState() {
        return state;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    /** Bytes in the whole file, -1 while unknown. */
    public long getTotalSize() {
        return totalSize;
    }

    /** Whole percent received, 0 while the size is unknown. */
    public int getProgress() {
        long total = totalSize;
        if (total <= 0) {
            return 0;
        }
        return (int) Math.min(100, downloadedSize * 100 / total);
    }

    /** A finished or stopped task whose file has gone from the download folder. */
    public boolean isExpired() {
        if (state == STATE_COMPLETED) {
            return !file.exists();
        }
        if (state == STATE_PAUSED || state == STATE_FAILED) {
            return downloadedSize > 0 && !file.exists();
        }
        return false;
    }

    @Override
    public String toString() {
        return "DownloadTask{id=" + id + ", url=" + url + ", state=" + state + ", "
                + downloadedSize + "/" + totalSize + ", file=" + file + "}";
    }
}
