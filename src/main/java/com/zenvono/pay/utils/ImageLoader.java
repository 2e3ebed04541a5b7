/*
 * Loads network images into ImageViews. Each request runs on a three-thread pool: it reads a disk
 * cache file named by a hash of the URL, or downloads the bytes and hands them to BitmapSaver,
 * then decodes them and posts the result to the main thread. The view's tag holds the URL last
 * requested for it, so a late result for a reused view is not shown. Only loadImage reports
 * completion, through one shared callback field, and a single instance holding the application
 * context serves the whole process.
 */
package com.zenvono.pay.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenvono.commonapi.device.HashUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络图片加载：后台线程下载，主线程设置到 ImageView；磁盘缓存（BitmapSaver 保存）
 */
public class ImageLoader {

    private static final String TAG = "ImageLoader";

    public interface Callback {
        void onSuccess();

        void onFailure();
    }

    private static ImageLoader instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * At most three images are fetched at once; further requests wait in the pool's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    // loadImage 的回调，加载结束时通知当前设置的回调
    private volatile Callback callback;

    private ImageLoader(Context context) {
        // Keeping the application context means the singleton does not hold on to the Activity
        // that first asked for it.
        this.context = context.getApplicationContext();
    }

    /**
     * The first caller's context is kept; contexts passed later are ignored.
     */
    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context);
        }
        return instance;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * 加载图片到 ImageView，按 ImageView 原有尺寸显示
     */
    public void load(String url, ImageView imageView) {
        request(url, imageView, false);
    }

    /**
     * 加载图片到 ImageView 并把 ImageView 设为 width x height，结束时通知回调
     */
    public void loadImage(String url, ImageView imageView, int width, int height, Callback callback) {
        // Results go to whichever callback is set when they arrive, so overlapping loadImage calls
        // all report to the latest one.
        this.callback = callback;
        // The view must already have layout params; the new size applies before the image arrives.
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = width;
        params.height = height;
        imageView.setLayoutParams(params);
        request(url, imageView, true);
    }

    private void request(final String url, final ImageView imageView, final boolean notify) {
        // 列表复用 ImageView 时以 tag 判断结果是否仍属于它
        imageView.setTag(url);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = fetchBitmap(url);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null bitmap, or a tag changed by a newer request, leaves the view as
                        // it is. The callback still fires either way, and reports failure only
                        // when the bitmap is null.
                        if (bitmap != null && url.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                        if (notify) {
                            notifyResult(bitmap != null);
                        }
                    }
                });
            }
        });
    }

    private void notifyResult(boolean success) {
        Callback cb = callback;
        if (cb == null) {
            return;
        }
        if (success) {
            cb.onSuccess();
        } else {
            cb.onFailure();
        }
    }

    /**
     * 先读磁盘缓存，没有再下载并写入缓存（后台线程调用）；失败时返回 null
     */
    private Bitmap fetchBitmap(String url) {
        try {
            final File cacheFile = new File(StorageDirs.imageCacheDir, HashUtil.hash(url));
            byte[] data;
            if (cacheFile.exists()) {
                data = readStream(new FileInputStream(cacheFile));
            } else {
                // Decoding below uses these downloaded bytes directly, not the cache file.
                data = download(url);
                BitmapSaver.saveBytes(context, cacheFile.getPath(), data, new BitmapSaver.SaveCallback() {
                    @Override
                    public void onFinish() {
                        LogUtil.d(TAG, "cached:" + cacheFile.getName());
                    }
                });
            }
            // decodeByteArray returns null for bytes that are not an image, which reaches the
            // caller as a failure, just like an exception.
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (Exception e) {
            LogUtil.e(TAG, "load failed:" + url + " " + e);
            return null;
        }
    }

    private static byte[] download(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            // Any status other than 200 fails the load, including a redirect the connection did
            // not follow.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            return readStream(conn.getInputStream());
        } finally {
            conn.disconnect();
        }
    }

    private static byte[] readStream(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads the whole body into memory in 4 KB chunks and closes the stream even when a
            // read throws.
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
