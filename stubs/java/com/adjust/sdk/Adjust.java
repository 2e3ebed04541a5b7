// Stand-in for the Adjust SDK's com.adjust.sdk.Adjust (attribution/analytics service not served here):
// every tracked event (token and parameters) is recorded in trackedEvents, which the start and tests read.
package com.adjust.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Adjust {

    /** Every event passed to trackEvent, in call order. */
    public static final List<AdjustEvent> trackedEvents = Collections.synchronizedList(new ArrayList<AdjustEvent>());

    /** The app token onCreate was given, and whether the app is between onResume and onPause. */
    public static volatile String appToken;
    public static volatile boolean resumed;

    public static void onCreate(AdjustConfig adjustConfig) {
        appToken = adjustConfig.appToken;
    }

    public static void trackEvent(AdjustEvent event) {
        // Only recorded here; Adjust's own trackEvent sends the event.
        trackedEvents.add(event);
    }

    public static void onResume() {
        resumed = true;
    }

    public static void onPause() {
        resumed = false;
    }
}
