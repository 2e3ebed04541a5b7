// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdView (ad service not served here):
// a banner view that never loads an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    /** No ad is shown, so there is nothing to resume, pause or destroy. */
    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
