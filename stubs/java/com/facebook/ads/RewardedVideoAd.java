// Stand-in for Facebook Audience Network's com.facebook.ads.RewardedVideoAd (ad service not served
// here): no video is ever loaded.
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd {

    private boolean destroyed;

    public RewardedVideoAd(Context context, String placementId) {
    }

    public void destroy() {
        destroyed = true;
    }

    public boolean isAdInvalidated() {
        return destroyed;
    }
}
