package com.zenvono.pay.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络图片加载：后台线程下载，主线程设置到 ImageView；内存缓存 + 磁盘缓存（BitmapSaver 保存）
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
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final LruCache<String, Bitmap> memoryCache;
    // loadImage 的回调，加载结束时通知当前设置的回调
    private volatile Callback callback;

    private ImageLoader(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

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
        request(url, imageView, 0, 0, false);
    }

    /**
     * 加载图片到 ImageView 并把 ImageView 设为 width x height，结束时通知回调
     */
    public void loadImage(String url, ImageView imageView, int width, int height, Callback callback) {
        this.callback = callback;
        if (width > 0 && height > 0) {
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            if (params == null) {
                params = new ViewGroup.LayoutParams(width, height);
            } else {
                params.width = width;
                params.height = height;
            }
            imageView.setLayoutParams(params);
        }
        request(url, imageView, width, height, true);
    }

    private void request(final String url, final ImageView imageView, final int width, final int height,
                         final boolean notify) {
        if (TextUtils.isEmpty(url)) {
            if (notify) {
                notifyResult(false);
            }
            return;
        }
        // 列表复用 ImageView 时以 tag 判断结果是否仍属于它
        imageView.setTag(url);
        Bitmap cached = memoryCache.get(url);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            if (notify) {
                notifyResult(true);
            }
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = fetchBitmap(url, width, height);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            memoryCache.put(url, bitmap);
                            if (url.equals(imageView.getTag())) {
                                imageView.setImageBitmap(bitmap);
                            }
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
     * 先读磁盘缓存，没有再下载并写入缓存（后台线程调用）
     */
    private Bitmap fetchBitmap(String url, int width, int height) {
        final File cacheFile = new File(getCacheDir(), hashName(url));
        byte[] data = null;
        if (cacheFile.exists()) {
            data = readFile(cacheFile);
        }
        if (data == null) {
            data = download(url);
            if (data == null) {
                return null;
            }
            BitmapSaver.saveBytes(context, cacheFile.getPath(), data, new BitmapSaver.SaveCallback() {
                @Override
                public void onFinish() {
                    LogUtil.d(TAG, "cached:" + cacheFile.getName());
                }
            });
        }
        return decode(data, width, height);
    }

    private File getCacheDir() {
        if (StorageDirs.imageCacheDir != null) {
            return StorageDirs.imageCacheDir;
        }
        return new File(context.getCacheDir(), "imageCache");
    }

    private static Bitmap decode(byte[] data, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (width > 0 && height > 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int sample = 1;
            while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
            options.inSampleSize = sample;
            options.inJustDecodeBounds = false;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    private static byte[] download(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogUtil.e(TAG, "load failed:" + conn.getResponseCode() + " " + url);
                return null;
            }
            return readStream(conn.getInputStream());
        } catch (IOException e) {
            LogUtil.e(TAG, e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static byte[] readFile(File file) {
        try {
            return readStream(new FileInputStream(file));
        } catch (IOException e) {
            LogUtil.e(TAG, e);
            return null;
        }
    }

    private static byte[] readStream(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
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

    private static String hashName(String url) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest(url.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return Integer.toHexString(url.hashCode());
        }
    }
}
