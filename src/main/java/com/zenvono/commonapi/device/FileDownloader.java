/*
 * Downloads a URL on a new thread per call and reports to a listener on the main thread: onStart,
 * then onProgress whenever the whole percentage changes, then onSuccess or onFailure. The file
 * goes into StorageDirs.downloadDir, named after the last segment of the URL path, and replaces
 * any file of that name.
 */
package com.zenvono.commonapi.device;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.StorageDirs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载: 在后台线程用 HTTP 下载到 StorageDirs.downloadDir(文件名取链接的最后一段), 回调在主线程
 */
public class FileDownloader {

    private static final String TAG = "FileDownloader";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public interface DownloadListener {

        void onStart();

        /** 下载进度, 0-100 */
        void onProgress(int progress);

        void onSuccess(File file);

        void onFailure();
    }

    public static void download(final String url, final DownloadListener listener) {
        // onStart is posted before the thread starts, so it runs ahead of any progress or result
        // posted to the same handler.
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File target = new File(StorageDirs.downloadDir, Uri.parse(url).getLastPathSegment());
                try {
                    StorageDirs.ensureDirectories(StorageDirs.downloadDir);
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(30000);
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new Exception("http " + conn.getResponseCode());
                    }
                    // getContentLength gives -1 when the length is unknown, and progress then
                    // stays 0.
                    long total = conn.getContentLength();
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(target);
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int lastPercent = -1;
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        done += len;
                        // With total 20000 and done 8192: 819200 / 20000 = 40. Long arithmetic
                        // keeps done*100 from overflowing on large files, and posting only on
                        // change caps progress calls at 101.
                        final int percent = total > 0 ? (int) (done * 100 / total) : 0;
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            MAIN.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onProgress(percent);
                                }
                            });
                        }
                    }
                    out.close();
                    in.close();
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(target);
                        }
                    });
                } catch (Exception e) {
                    LogUtil.e(TAG, "download failed: " + url + " " + e);
                    // A failed download deletes the partial file, so no incomplete file is left
                    // under the target name.
                    target.delete();
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure();
                        }
                    });
                }
            }
        }).start();
    }
}
