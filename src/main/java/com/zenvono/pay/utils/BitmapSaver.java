/*
 * Writes image bytes to a file path, creating parent directories and replacing any existing file,
 * and reports success through a callback; bitmaps are first JPEG-compressed, dropping to quality
 * 50 when the first result exceeds 1 MB.
 */
package com.zenvono.pay.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapSaver {
    public interface SaveCallback {
        public void onFinish();
    }

    public static void saveBitmap(Context ctx, String url, Bitmap bitmap, SaveCallback cb) {
        saveBytes(ctx, url, compressBitmap(bitmap), cb);
    }

    public static void saveBytes(Context ctx, String url, byte[] data, SaveCallback cb) {
        FileOutputStream fileOutputStream = null;
        try {
            // The parent directory is everything before the last '/'; a path without '/' makes
            // substring throw, which ends in the catch.
            String path = url.substring(0, url.lastIndexOf("/"));
            File parentFile = new File(path);
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }

            File file = new File(url);
            if (file.exists()) {
                file.delete();
            }

            fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(data);
            fileOutputStream.flush();
            LogUtil.e("FileUtil", "图片保存成功:" + url);
            // onFinish runs only after a successful write; on any exception the error is only
            // logged and onFinish is not called.
            cb.onFinish();
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            if (null != fileOutputStream) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * 压缩图片
     */
    public static byte[] compressBitmap(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
        LogUtil.e("FileUtil", "压缩前:" + baos.toByteArray().length);
        // 超过 1M 时以质量 50 重新压缩一次
        while ((baos.toByteArray().length / 1024) > 1024 && options > 50) {
            baos.reset();// 重置baos即清空baos
            options = 50;
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
        }
        LogUtil.e("FileUtil", "压缩后:" + baos.toByteArray().length);
        return baos.toByteArray();
    }

 
}
