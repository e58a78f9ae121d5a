package com.velrorex.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

/** Sends the game's analytics events to the chosen trackers: Facebook, Firebase and Adjust. */
public class OpenAdSdk {
    private static final OpenAdSdk sInstance = new OpenAdSdk();

    public static OpenAdSdk getInstance() {
        return sInstance;
    }

    /** Starts Adjust with the app token of the string "adjusttoken". Call once when the app starts. */
    public void init(Context context) {
        int id = context.getResources().getIdentifier("adjusttoken", "string", context.getPackageName());
        Adjust.onCreate(new AdjustConfig(context, context.getString(id), AdjustConfig.ENVIRONMENT_PRODUCTION));
    }

    /**
     * Sends the event with its params to each platform whose flag is true. Adjust takes the event
     * token from the app's string named after the event, or the event name when there is none.
     */
    public void adEvent(Activity activity, HashMap<String, Boolean> platforms, String event, HashMap<String, String> params) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> param : params.entrySet()) {
            bundle.putString(param.getKey(), param.getValue());
        }
        if (Boolean.TRUE.equals(platforms.get("facebook"))) {
            AppEventsLogger.newLogger(activity).logEvent(event, bundle);
        }
        if (Boolean.TRUE.equals(platforms.get("firebase"))) {
            FirebaseAnalytics.getInstance(activity).logEvent(event, bundle);
        }
        if (Boolean.TRUE.equals(platforms.get("adjust"))) {
            int id = activity.getResources().getIdentifier(event, "string", activity.getPackageName());
            AdjustEvent adjustEvent = new AdjustEvent(id != 0 ? activity.getString(id) : event);
            for (Map.Entry<String, String> param : params.entrySet()) {
                adjustEvent.addCallbackParameter(param.getKey(), param.getValue());
            }
            Adjust.trackEvent(adjustEvent);
        }
    }
}
