// Stand-in for the Facebook SDK's com.facebook.appevents.AppEventsLogger (analytics service not served
// here): every logged event is recorded in loggedEvents as its name and parameters.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppEventsLogger {

    /** Every event passed to logEvent, in call order: "name Bundle[{parameters}]". */
    public static final List<String> loggedEvents = Collections.synchronizedList(new ArrayList<String>());

    /** The application activateApp was given. */
    public static volatile Application activatedApp;

    public static void activateApp(Application application) {
        activatedApp = application;
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        loggedEvents.add(eventName + " " + parameters);
    }
}
