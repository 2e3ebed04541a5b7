// Stand-in for IronSource's com.ironsource.mediationsdk.IronSource (ad mediation service not served
// here): no interstitial is ever ready.
package com.ironsource.mediationsdk;

import android.app.Activity;

public class IronSource {

    public static boolean isInterstitialReady() {
        return false;
    }

    /** No ad is shown, so there is nothing to resume, pause or destroy. */
    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void destroyBanner(IronSourceBannerLayout banner) {
    }
}
