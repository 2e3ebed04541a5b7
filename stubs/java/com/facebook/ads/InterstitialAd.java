// Stand-in for Facebook Audience Network's com.facebook.ads.InterstitialAd (ad service not served
// here): no ad is ever loaded.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd {

    private boolean destroyed;

    public InterstitialAd(Context context, String placementId) {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void destroy() {
        destroyed = true;
    }

    public boolean isAdInvalidated() {
        return destroyed;
    }
}
