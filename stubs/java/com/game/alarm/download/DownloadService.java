// Replaces the games-list download library (com.game.alarm.download), which is not served here:
// hands out the one DownloadManager of the application.
package com.game.alarm.download;

import android.content.Context;

public class DownloadService {

    private static final DownloadManager downloadManager = new DownloadManager();

    public static DownloadManager getDownloadManager(Context context) {
        return downloadManager;
    }
}
