/*
 * Restarts the expansion-file download service when an alarm broadcast arrives, letting the
 * downloader library decide whether a download is still required.
 */
package org.cocos2dx.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

// 收到闹钟广播时，如有需要则重新启动扩展包下载服务。
public class GoogleDownloadAlarmReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            DownloaderClientMarshaller.startDownloadServiceIfRequired(
                    context, intent, GoogleDownloadAlarmReceiver.class);
        } catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup is only logged, so the broadcast ends without restarting
            // anything.
            e.printStackTrace();
        }
    }

}
