// Stand-in for IronSource's com.ironsource.mediationsdk.IronSource (ad mediation service not served
// here): no interstitial is ever ready; it keeps only the resumed activity.
package com.ironsource.mediationsdk;

import android.app.Activity;

public class IronSource {

    private static Activity resumedActivity;

    public static boolean isInterstitialReady() {
        return false;
    }

    public static void onResume(Activity activity) {
        resumedActivity = activity;
    }

    public static void onPause(Activity activity) {
        if (resumedActivity == activity) {
            resumedActivity = null;
        }
    }

    public static void destroyBanner(IronSourceBannerLayout banner) {
        if (banner != null) {
            banner.markDestroyed();
        }
    }
}
