// Replaces the games-list download library (com.game.alarm.download), which is not served here:
// one download of one URL into the download folder, with its state and progress.
package com.game.alarm.download;

import java.io.File;

public class DownloadTask {

    public static final int STATE_DOWNLOADING = 2;
    public static final int STATE_COMPLETED = 4;
    public static final int STATE_FAILED = 5;
    /** Deleted with its file and dropped by the manager; items let go of a task in this state. */
    public static final int STATE_DELETED = 8;

    private final String id;
    private final String url;
    private final File file;

    volatile int state = STATE_DOWNLOADING;
    volatile long downloadedSize;
    volatile long totalSize = -1;

    DownloadTask(String id, String url, File file) {
        this.id = id;
        this.url = url;
        this.file = file;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public File getFile() {
        return file;
    }

    public int getState() {
        return state;
    }

    /** Whole percent received, 0 while the size is unknown. */
    public int getProgress() {
        long total = totalSize;
        return total > 0 ? (int) (downloadedSize * 100 / total) : 0;
    }

    /** A completed task whose file has gone from the download folder. */
    public boolean isExpired() {
        return state == STATE_COMPLETED && !file.exists();
    }

    @Override
    public String toString() {
        return "DownloadTask{id=" + id + ", url=" + url + ", state=" + state + ", "
                + downloadedSize + "/" + totalSize + ", file=" + file + "}";
    }
}
