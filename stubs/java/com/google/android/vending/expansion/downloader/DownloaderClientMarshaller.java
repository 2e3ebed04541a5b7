// Stand-in for the Play expansion-file downloader library's
// com.google.android.vending.expansion.downloader.DownloaderClientMarshaller (app-store service not
// served here): each restart request is recorded in requests, with whether the main OBB is missing.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DownloaderClientMarshaller {

    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int DOWNLOAD_REQUIRED = 2;

    /** One call of startDownloadServiceIfRequired: the service to start and what it returned. */
    public static class Request {
        public final Class<?> serviceClass;
        public final int result;

        Request(Class<?> serviceClass, int result) {
            this.serviceClass = serviceClass;
            this.result = result;
        }
    }

    /** Every restart request, in call order. */
    public static final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());

    /**
     * Answers DOWNLOAD_REQUIRED when the main expansion file of the installed version
     * (Android/obb/&lt;package&gt;/main.&lt;versionCode&gt;.&lt;package&gt;.obb) is missing, else
     * NO_DOWNLOAD_REQUIRED; throws NameNotFoundException when the package is unknown.
     */
    public static int startDownloadServiceIfRequired(Context context, Intent notificationClient,
                                                     Class<?> serviceClass) throws PackageManager.NameNotFoundException {
        String packageName = context.getPackageName();
        PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
        File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + packageName
                + File.separator + "main." + info.versionCode + "." + packageName + ".obb");
        int result = obb.exists() ? NO_DOWNLOAD_REQUIRED : DOWNLOAD_REQUIRED;
        // Unlike the library, starts no service and ignores notificationClient; only records the
        // request.
        requests.add(new Request(serviceClass, result));
        return result;
    }
}
