// Stand-in for IronSource's com.ironsource.mediationsdk.IronSourceBannerLayout (ad service not served
// here): a banner view that never loads an ad.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.widget.FrameLayout;

public class IronSourceBannerLayout extends FrameLayout {

    private boolean destroyed;

    public IronSourceBannerLayout(Activity activity) {
        super(activity);
    }

    void markDestroyed() {
        destroyed = true;
        removeAllViews();
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
