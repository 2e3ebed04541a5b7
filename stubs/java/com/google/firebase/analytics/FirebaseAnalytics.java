// Stand-in for Firebase Analytics' com.google.firebase.analytics.FirebaseAnalytics (analytics service
// not served here): every logged event is recorded with its parameters in loggedEvents.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseAnalytics {

    /** One logged event: its name and a copy of its parameters. */
    public static class Event {
        public final String name;
        public final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = new Bundle(params);
        }

        @Override
        public String toString() {
            return name + " " + params;
        }
    }

    /** Every event passed to logEvent, in call order. */
    public static final List<Event> loggedEvents = Collections.synchronizedList(new ArrayList<Event>());

    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        loggedEvents.add(new Event(name, params));
    }
}
