// Stand-in for Google Mobile Ads' com.google.android.gms.ads.InterstitialAd (ad service not served
// here): no ad is ever loaded.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public boolean isLoaded() {
        return false;
    }
}
