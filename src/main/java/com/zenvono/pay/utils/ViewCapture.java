/*
 * Returns the view's drawing-cache bitmap after enabling and building the cache. Caching stays
 * enabled afterwards.
 */
package com.zenvono.pay.utils;

import android.graphics.Bitmap;
import android.view.View;

public class ViewCapture {
    public static Bitmap capture(View view) {
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        return view.getDrawingCache();
    }
}
