// Stand-in for the Adjust SDK's com.adjust.sdk.Adjust (attribution/analytics service not served here):
// the config given to onCreate and every tracked event (token and parameters) are recorded in public
// static fields that the start and tests read.
package com.adjust.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Adjust {

    /** The config passed to onCreate, or null before it. */
    public static volatile AdjustConfig config;

    /** Every event passed to trackEvent, in call order. */
    public static final List<AdjustEvent> trackedEvents = Collections.synchronizedList(new ArrayList<AdjustEvent>());

    /** True between onResume and onPause. */
    public static volatile boolean resumed;

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    public static void trackEvent(AdjustEvent event) {
        if (event == null || !event.isValid()) {
            return;
        }
        trackedEvents.add(event);
    }

    public static void onResume() {
        resumed = true;
    }

    public static void onPause() {
        resumed = false;
    }
}
