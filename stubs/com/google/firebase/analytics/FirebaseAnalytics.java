// Stand-in for Firebase: only the members this project calls, written from their callers.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

/**
 * Stand-in for Firebase Analytics: prints each event and keeps it in a list ("name key=value ...",
 * keys sorted) that tests read through getLoggedEvents().
 */
public class FirebaseAnalytics {

    private static final List<String> loggedEvents = Collections.synchronizedList(new ArrayList<String>());
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        StringBuilder event = new StringBuilder(name);
        if (params != null) {
            for (String key : new TreeSet<>(params.keySet())) {
                event.append(' ').append(key).append('=').append(params.get(key));
            }
        }
        System.out.println("[firebase] logEvent " + event);
        loggedEvents.add(event.toString());
    }

    public static List<String> getLoggedEvents() {
        return loggedEvents;
    }
}
