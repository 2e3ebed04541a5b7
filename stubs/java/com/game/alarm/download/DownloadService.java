// Replaces the games-list download library (com.game.alarm.download), which is not served here:
// hands out the one DownloadManager of the application.
package com.game.alarm.download;

import android.content.Context;

public class DownloadService {

    private static DownloadManager downloadManager;

    public static synchronized DownloadManager getDownloadManager(Context context) {
        if (downloadManager == null) {
            Context app = context.getApplicationContext();
            downloadManager = new DownloadManager(app != null ? app : context);
        }
        return downloadManager;
    }
}
