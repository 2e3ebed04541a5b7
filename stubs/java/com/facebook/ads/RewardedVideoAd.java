// Stand-in for Facebook Audience Network's com.facebook.ads.RewardedVideoAd (ad service not served
// here): no video is ever loaded.
package com.facebook.ads;

public class RewardedVideoAd {

    /** Nothing was loaded, so nothing is freed. */
    public void destroy() {
    }
}
