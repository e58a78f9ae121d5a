// Stand-in for the Facebook SDK: only the members this project calls, written from their callers.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

/**
 * Stand-in for the Facebook SDK's AppEventsLogger: prints each event and keeps it in a list
 * ("name key=value ...", keys sorted) that tests read through getLoggedEvents().
 */
public class AppEventsLogger {

    private static final List<String> loggedEvents = Collections.synchronizedList(new ArrayList<String>());

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        StringBuilder event = new StringBuilder(eventName);
        if (parameters != null) {
            for (String key : new TreeSet<>(parameters.keySet())) {
                event.append(' ').append(key).append('=').append(parameters.get(key));
            }
        }
        System.out.println("[facebook] logEvent " + event);
        loggedEvents.add(event.toString());
    }

    public static List<String> getLoggedEvents() {
        return loggedEvents;
    }
}
