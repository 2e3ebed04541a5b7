// Replaces the games-list download library (com.game.alarm.download), which is not served here:
// what a DownloadManager tells its listeners, always on the main thread.
package com.game.alarm.download.listener;

import com.game.alarm.download.DownloadTask;

public interface DownloadListener {

    /** Connected: the size is known (or -1) and bytes are coming. */
    void onDownloadStart(DownloadTask task);

    /** Each whole percent received. */
    void onDownloadProgress(DownloadTask task);

    /** Not sent by this replacement, which has no pause. */
    void onDownloadPause(DownloadTask task);

    /** The task was deleted with its file; its state is DownloadTask.STATE_DELETED. */
    void onDownloadCancel(DownloadTask task);

    /** The whole file is in DownloadTask.getFile(). */
    void onDownloadComplete(DownloadTask task);

    void onDownloadError(DownloadTask task, String result, Exception exception);
}
