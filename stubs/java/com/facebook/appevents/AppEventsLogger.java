// Stand-in for the Facebook SDK's com.facebook.appevents.AppEventsLogger (analytics service not served
// here): every logged event is recorded with its parameters in loggedEvents.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppEventsLogger {

    /** One logged event: its name and a copy of its parameters. */
    public static class Event {
        public final String name;
        public final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }

        @Override
        public String toString() {
            return name + " " + params;
        }
    }

    /** Every event passed to logEvent, in call order. */
    public static final List<Event> loggedEvents = Collections.synchronizedList(new ArrayList<Event>());

    /** The application given to activateApp, null before. */
    public static volatile Application activatedApp;

    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
        activatedApp = application;
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        loggedEvents.add(new Event(eventName, parameters == null ? new Bundle() : new Bundle(parameters)));
    }
}
