// Stand-in for Google Mobile Ads' com.google.android.gms.ads.reward.RewardedVideoAd (ad service not
// served here); like the real type it is an interface, and nothing here ever loads a video.
package com.google.android.gms.ads.reward;

import android.content.Context;

public interface RewardedVideoAd {

    void resume(Context context);

    void pause(Context context);

    void destroy(Context context);
}
