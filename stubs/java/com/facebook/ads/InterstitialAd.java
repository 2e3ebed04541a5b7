// Stand-in for Facebook Audience Network's com.facebook.ads.InterstitialAd (ad service not served
// here): no ad is ever loaded.
package com.facebook.ads;

public class InterstitialAd {

    public boolean isAdLoaded() {
        return false;
    }

    /** Nothing was loaded, so nothing is freed. */
    public void destroy() {
    }
}
