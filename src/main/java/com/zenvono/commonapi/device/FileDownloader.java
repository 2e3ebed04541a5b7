package com.zenvono.commonapi.device;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.StorageDirs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载: 在后台线程用 HTTP 下载到 StorageDirs.downloadDir, 回调在主线程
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
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                File target = new File(StorageDirs.downloadDir, fileName(url));
                File part = new File(target.getPath() + ".tmp");
                HttpURLConnection conn = null;
                try {
                    StorageDirs.ensureDirectories(StorageDirs.downloadDir);
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(30000);
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new Exception("http " + conn.getResponseCode());
                    }
                    long total = conn.getContentLength();
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(part);
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int lastPercent = -1;
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        done += len;
                        if (total > 0) {
                            final int percent = (int) (done * 100 / total);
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
                    }
                    out.close();
                    in.close();
                    if (target.exists()) {
                        target.delete();
                    }
                    if (!part.renameTo(target)) {
                        throw new Exception("rename failed: " + target);
                    }
                    if (lastPercent != 100) {
                        MAIN.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onProgress(100);
                            }
                        });
                    }
                    final File file = target;
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(file);
                        }
                    });
                } catch (Exception e) {
                    LogUtil.e(TAG, "download failed: " + url + " " + e);
                    part.delete();
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure();
                        }
                    });
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    /** 文件名取链接的最后一段, 没有时用时间戳 */
    private static String fileName(String url) {
        String name = Uri.parse(url).getLastPathSegment();
        return TextUtils.isEmpty(name) ? System.currentTimeMillis() + ".apk" : name;
    }
}
