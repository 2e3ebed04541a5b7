// Stand-in for IronSource's com.ironsource.mediationsdk.IronSourceBannerLayout (ad service not served
// here): a banner view that never loads an ad.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.widget.FrameLayout;

public class IronSourceBannerLayout extends FrameLayout {

    public IronSourceBannerLayout(Activity activity) {
        super(activity);
    }
}
