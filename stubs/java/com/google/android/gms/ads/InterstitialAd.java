// Stand-in for Google Mobile Ads' com.google.android.gms.ads.InterstitialAd (ad service not served
// here): no ad is ever loaded.
package com.google.android.gms.ads;

public final class InterstitialAd {

    public boolean isLoaded() {
        return false;
    }
}
