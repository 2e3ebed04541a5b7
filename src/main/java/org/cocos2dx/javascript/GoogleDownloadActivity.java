/*
 * Registers itself with GoogleObbUtil first, then asks the downloader library whether a download
 * is needed. It either shows a waiting text or starts unzipping.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

import org.cocos2dx.service.GoogleDownloadAlarmReceiver;
import org.cocos2dx.service.GoogleObbUtil;

/**
 * 扩展包(OBB)页: 下载器说扩展包已在时解压并进入游戏(AppActivity); 否则等待下载器下载
 */
public class GoogleDownloadActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GoogleObbUtil.initWithDownloadActivity(this);
        // Defaults to "no download", so a NameNotFoundException below falls through to unzipping.
        int result = DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED;
        try {
            // 扩展包不在时下载器开始下载, 并通过闹钟广播(GoogleDownloadAlarmReceiver)续传
            result = DownloaderClientMarshaller.startDownloadServiceIfRequired(this, getIntent(), GoogleDownloadAlarmReceiver.class);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (result != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
            TextView waiting = new TextView(this);
            // The string obb_downloading must exist, because a 0 id from getIdentifier would fail
            // in setText.
            waiting.setText(getResources().getIdentifier("obb_downloading", "string", getPackageName()));
            setContentView(waiting);
            // Returning here keeps unzipping from starting while the download runs.
            return;
        }
        // 解压完成(或资源版本一致)后 GoogleObbUtil 关闭本页并打开 AppActivity
        GoogleObbUtil.startUnzip(this);
    }
}
