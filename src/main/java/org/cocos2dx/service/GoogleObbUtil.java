/*
 * Finds the main OBB expansion file for the installed version, unpacks it as a zip into the app's
 * files directory when needed, and then switches from the download activity to the game activity.
 * startUnzip is the entry point. It skips extraction when a version marker named after the current
 * versionCode already sits in the target directory, and otherwise calls unZipObb. Both successful
 * paths end in startGame. The static download activity set by initWithDownloadActivity is used by
 * the version check, getVersionCode and startGame, so it must be set before startUnzip runs.
 */
package org.cocos2dx.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.GoogleDownloadActivity;

public class GoogleObbUtil {
    private static final String TAG = "GoogleObbUtil";
    /**
     * This is the activity that startGame finishes, and it is also used for package lookups; it
     * stays null until initWithDownloadActivity is called.
     */
    private static GoogleDownloadActivity downloadActivity;
    private static String targetPath = "";

    public static void initWithDownloadActivity(GoogleDownloadActivity context) {
        GoogleObbUtil.downloadActivity = context;
    }
    public GoogleObbUtil(){

    }

    /**
     * Builds the standard main-expansion path from the versionCode. For example, version 7 of
     * package a.b gives <external storage>/Android/obb/a.b/main.7.a.b.obb. Returns null if the
     * package lookup fails.
     */
    public static String getObbFilePath(Context context){
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            int versionCode = packageInfo.versionCode;
            return Environment.getExternalStorageDirectory().getAbsolutePath() +
                    "/Android/obb/" + context.getPackageName() + File.separator +
                    "main." + versionCode + "." + context.getPackageName() + ".obb";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void startUnzip(Context context){
        String obbFilePath = getObbFilePath(context);
        targetPath = context.getFilesDir().toString() + "/";

        Log.e(TAG, "准备解压...");
        Log.e(TAG, "obbFilePath : " + obbFilePath);
        Log.e(TAG, "targetPath : " + targetPath);

        // A null path means the package lookup failed, so nothing is extracted and the game is not
        // started.
        if (obbFilePath == null){
            return;
        }
        File obbFile = new File(obbFilePath);
        // Without the OBB there is nothing to extract, so the method returns and startGame is not
        // called.
        if(!obbFile.exists()){
            Log.e(TAG, "obb文件不存在，需要下载");
            return;
        }

        File targetFile = new File(targetPath);

        try{
            // 目标文件夹没创建，那肯定要解压出来了
            if (!targetFile.exists()){
                Log.e(TAG, "目标文件夹未创建，创建目标文件夹并解压");
                targetFile.mkdirs();
                unZipObb(obbFile, targetFile.getAbsolutePath());
                return;
            }
            // listFiles returns null only when the path cannot be listed as a directory. An empty
            // directory gives an empty array, so it falls through to the version check, which
            // finds no marker and extracts.
            File[] list = targetFile.listFiles();
            // 目标文件夹存在，但无法列出其中的文件，直接解压
            if (list == null){
                Log.e(TAG, "目标文件夹已创建，但文件被删除，直接执行解压");
                unZipObb(obbFile, targetFile.getAbsolutePath());
                return;
            }

            // 目标文件夹创建了，而且有文件，进行版本对比
            Log.e(TAG, "目标文件夹已创建且文件存在，检查文件版本");
            boolean checkResult = checkResourceVersion(targetFile);
            if(checkResult){
                Log.e(TAG, "资源版本一致，无需解压，直接开始游戏");
                startGame();
            }else{
                Log.e(TAG, "资源版本不一致，覆盖原文件并解压");
                unZipObb(obbFile, targetFile.getAbsolutePath());
                return;
            }
        }catch (IOException e){
            e.printStackTrace();
        }
    }

    /**
     * Extracts every entry of the OBB, read as a zip, under destDir, then launches the game. Each
     * file is written again even if it already exists.
     */
    public static void unZipObb(File obbFile, String destDir)throws IOException {

        createDirectoryIfNeeded(destDir);

        // The appended separator makes the prefix test exact. With destination /d/files, an entry
        // resolving to /d/files2/x fails the test against /d/files/, while /d/files/x passes.
        String destCanonical = new File(destDir).getCanonicalPath() + File.separator;
        ZipInputStream zis = new ZipInputStream(new FileInputStream(obbFile));
        ZipEntry entry = null;
        long start = System.currentTimeMillis();
        while ((entry = zis.getNextEntry()) != null){
            String fileName = entry.getName();
            // 跳过会写到目标文件夹之外的条目
            if (!new File(destDir + File.separator + fileName).getCanonicalPath().startsWith(destCanonical)) {
                continue;
            }
            if(entry.isDirectory()){
                // Zip directory names end in a slash, so "res/" becomes "res" before mkdirs.
                String dirName = fileName.substring(0, fileName.length() - 1);
                new File(destDir + File.separator + dirName).mkdirs();
            }else{
                File file = new File(destDir + File.separator + fileName);

                // Parent folders are created here because a file entry can arrive before its
                // directory entry, or without one.
                createDirectoryIfNeeded(file.getParent());
                file.createNewFile();
                // The output stream truncates any existing file, so older content is replaced, not
                // appended to.
                FileOutputStream fos = new FileOutputStream(file);
                int len = -1;
                byte[] buffer = new byte[1024];
                // Reads from the ZipInputStream stop at the end of the current entry, so this loop
                // copies exactly one file in 1 KB chunks.
                while ((len = zis.read(buffer)) != -1){
                    fos.write(buffer, 0, len);
                    fos.flush();
                }
                fos.close();
            }
        }
        // 释放资源
        zis.close();
        // Integer division reports whole seconds, so 2500 ms is logged as 2.
        Log.e(TAG, "解压完毕,解压耗时 : " + (System.currentTimeMillis() - start)/1000);
        startGame();
    }


    /**
     * Returns the given name unchanged, whether or not mkdirs succeeds.
     */
    public static String createDirectoryIfNeeded(String directoryName)
    {
        File theDir = new File(directoryName);
        if (!theDir.exists() || !theDir.isDirectory())
        {
            theDir.mkdirs();
        }
        return directoryName;
    }

    /**
     * Deletes children depth-first because File.delete removes only empty directories. It stops at
     * the first subdirectory that cannot be removed.
     */
    private static boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            File[] children = dir.listFiles();
            for (File file : children) {
                if(file.isDirectory()){
                    boolean deleted = deleteDir(file);
                    if (!deleted) {
                        return false;
                    }
                }else if(file.isFile()){
                    file.delete();
                }
            }
        }
        return dir.delete();
    }

    /**
     * Only top-level names are compared, so the marker must sit directly in targetFile. With
     * versionCode 7 and package a.b, it looks for main.7.a.b.txt.
     */
    public static boolean checkResourceVersion(File targetFile){
        // 进行版本号检查
        String versionFileName = "main." + getVersionCode() + "." + downloadActivity.getPackageName() + ".txt";
        Log.e(TAG, "versionFileName : " + versionFileName);
        String[] list = targetFile.list();
        for (String item : list){
            if(item.equals(versionFileName)){
                return true;
            }
        }
        return false;
    }

    /**
     * Falls back to 0 when the package lookup fails.
     */
    public static int getVersionCode(){
        int versionCode = 0;
        PackageManager pm = downloadActivity.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(downloadActivity.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static void startGame(){
        Log.e(TAG, "startGame，Go！");
        // The download activity is finished and then used as the context to launch AppActivity, so
        // the game takes its place.
        downloadActivity.finish();
        Intent intent = new Intent(downloadActivity, AppActivity.class);
        downloadActivity.startActivity(intent);
    }
}
