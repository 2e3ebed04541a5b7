/*
 * Checks whether another app is installed and starts it with a view-action URI whose query carries
 * a fixed type of 10 and the gift id, with the other parameters left empty.
 */
package com.zenvono.pay.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.zenvono.pay.PaySdkManager;
import com.zenvono.pay.entity.GiftInfo;

public class AppLauncher {
    public static boolean isAppInstalled(Context context, String packageName) {
        PackageInfo packageInfo = null;  
        try {  
            // getPackageInfo throws for an unknown package, leaving packageInfo null, so the
            // method returns false.
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);  
        } catch (Exception e) {  
            // 抛出找不到的异常，说明该程序未安装  
            e.printStackTrace();  
        }  
        return packageInfo != null;
    }
    
    public static void launchApp(Context context, GiftInfo giftData, String packageName) {
        if (context != null) {
            try {
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                // NEW_TASK is required here because the context may not be an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                Uri.Builder builder = new Uri.Builder();
                builder.appendQueryParameter("type", "10");
                builder.appendQueryParameter("gameid", "");
                builder.appendQueryParameter("url", "");
                builder.appendQueryParameter("giftid", giftData.giftId);
                builder.appendQueryParameter("collection_id", "");
                builder.appendQueryParameter("collection_name", "");
                intent.setData(builder.build());
                // A package without a launch intent makes getLaunchIntentForPackage return null;
                // the resulting exception, or any other start failure, ends in the catch and shows
                // the open-failed toast.
                context.startActivity(intent);
            } catch (Exception e) {
                MessageUtil.showToast(context, PaySdkManager.getStringByName("af_open_failed"));
                e.printStackTrace();
            }
        }
    }
}
