// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdView (ad service not served here):
// a banner view that never loads an ad; it only keeps its paused/destroyed state.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private boolean paused;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void resume() {
        paused = false;
    }

    public void pause() {
        paused = true;
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
