/*
 * Defines a fixed set of directories under the external storage root, creating some of them when
 * the class is first loaded, and deletes files off the main thread with a toast on success.
 */
package com.zenvono.pay.utils;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.zenvono.pay.PaySdkManager;

import java.io.File;

/**
 * 存贮数据文件夹管理工具
 */
public class StorageDirs {

    public static File rootDir;
    public static File downloadDir;
    public static File cacheDir;
    public static File tempDir;
    public static File imageCacheDir;

    public static void initDirectories() {
        rootDir = new File(Environment.getExternalStorageDirectory(), "anfengdatabase");
        downloadDir = new File(rootDir, "download");
        cacheDir = new File(rootDir, "cache");
        tempDir = new File(rootDir, "temp");
        imageCacheDir = new File(rootDir, "imageCache");
        // Only root, download and cache are created here; temp and imageCache are paths only.
        ensureDirectories(rootDir, downloadDir, cacheDir);
    }

    public static void ensureDirectories(File... dirs) {
        if (dirs == null) return;
        for (int i = 0; i < dirs.length; i++) {
            if (!dirs[i].exists()) {
                dirs[i].mkdirs();
            }
        }
    }
    
    
    public static void deleteFileWithToast(final Context ctx, final String path) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (deleteFile(path)) {
                    Looper.getMainLooper();
                    // A worker thread has no Looper and a Toast needs one, so one is prepared
                    // here; loop() then runs this thread's queue and does not return until the
                    // looper quits.
                    Looper.prepare();
                    MessageUtil.showToast(ctx, PaySdkManager.getStringByName("af_download_file_deleted"));
                    Looper.getMainLooper();
                    Looper.loop();
                }
            }
        }).start();
    }
    
    public static boolean deleteFile(String path) {
        // False when the file is missing, deletion fails or an exception is raised.
        boolean result = false;
        try {
            File file = new File(path);
            if (file.exists()) {
                result = file.delete();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    static {
        // Runs once on class load, so the directory fields are set before any static member is
        // used.
        initDirectories();
    }
}
