/*
 * Wraps a Context so that every database it opens is resolved through getDatabasePath. That method
 * prepares the private databases folder. When external storage is mounted, it also creates an
 * empty file or copies an earlier file before SQLite opens it. Both openOrCreateDatabase overloads
 * open that resolved file with a null cursor factory. They pass on neither the mode nor the error
 * handler they receive.
 */
package com.zenvono.pay.database;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.StorageDirs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Keeps database files in the app's private database folder; a database an earlier version left
 * on external storage is copied there the first time.
 */
public class DatabaseContext extends ContextWrapper {
    public DatabaseContext(Context base) {
        super(base);
    }

    @Override
    public File getDatabasePath(String name) {
        File file = super.getDatabasePath(name);  //数据库路径：应用私有目录，其他应用读写不到
        // Called on the parent folder first, so the folder is ready before a file is created or
        // copied into it.
        StorageDirs.ensureDirectories(file.getParentFile());
        // Without external storage no earlier database can be copied; the private one is used.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            LogUtil.e("SD卡管理：", "SD卡不存在，请加载SD卡");
            LogUtil.e(DatabaseContext.class.getSimpleName(), "SD卡不存在，请加载SD卡");
            return file;
        } else {
            boolean success = true;

            // When the shared external root is missing, a root named anfengdatabase with download
            // and cache subfolders is set up. The old path below is still built from
            // StorageDirs.rootDir.
            if (!StorageDirs.rootDir.exists()) {
                File rootDir = new File(Environment.getExternalStorageDirectory(), "anfengdatabase");
                File downloadDir = new File(rootDir, "download");
                File cacheDir = new File(rootDir, "cache");
                StorageDirs.ensureDirectories(rootDir, downloadDir, cacheDir);
            }
            String oldPath = StorageDirs.rootDir.getPath() + "/" + name;  //外部存储上的旧数据库路径
            // If no file with the requested name is on external storage, the fixed name zenvono in
            // the same folder is tried instead.
            String fallbackPath = StorageDirs.rootDir.getPath() + "/zenvono";
            File oldFile = new File(oldPath);
            if (!oldFile.exists()) {
                oldFile = new File(fallbackPath);
            }
            // If neither file exists, an empty private file is created. If only the old one
            // exists, it is copied. If the private file exists, it is used as it is and the old
            // file is left alone.
            if (!file.exists() && !oldFile.exists()) {
                try {
                    success = file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    success = false;
                }
            } else if (!file.exists() && oldFile.exists()) {
                success = this.copyFile(oldFile, file);
            }

            // A failed creation or copy leaves no partial file, and SQLite creates the database anew.
            if (!success) {
                file.delete();
            }
            return file;
        }
    }

    /**
     * Copies in 4096-byte chunks until read returns -1. Any exception yields false, and
     * getDatabasePath then deletes the partly written target.
     */
    private boolean copyFile(File srcFile, File targetFile) {
        boolean success = true;

        try {
            InputStream in = new FileInputStream(srcFile);
            FileOutputStream out = new FileOutputStream(targetFile);
            byte[] buffer = new byte[4096];

            while (true) {
                int length = in.read(buffer);
                if (length == -1) {
                    out.flush();
                    in.close();
                    out.close();
                    break;
                }

                out.write(buffer, 0, length);
            }
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }

        return success;
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        // Goes through getDatabasePath, so the create-or-copy step runs before each open.
        return SQLiteDatabase.openOrCreateDatabase(this.getDatabasePath(name), null);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        return SQLiteDatabase.openOrCreateDatabase(this.getDatabasePath(name), null);
    }
}
