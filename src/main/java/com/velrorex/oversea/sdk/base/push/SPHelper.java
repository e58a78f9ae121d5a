package com.velrorex.oversea.sdk.base.push;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The saved pushes, one JSON record a native_id, in the app's SharedPreferences. init keeps the
 * application context (done by init, PollingService and savePushData); before that nothing is kept.
 */
public class SPHelper {
    private static final String PREFS = "ema_push_data";
    private static volatile Context sContext;

    public static void init(Application application) {
        if (application != null) {
            sContext = application.getApplicationContext();
        }
    }

    static Context getContext() {
        return sContext;
    }

    /** Saves the record under its native_id, replacing an earlier one of the same id. */
    static void savePush(JSONObject push) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putString(String.valueOf(push.optInt("native_id")), push.toString()).apply();
        }
    }

    static List<JSONObject> getPushes() {
        List<JSONObject> pushes = new ArrayList<>();
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
                try {
                    pushes.add(new JSONObject(String.valueOf(e.getValue())));
                } catch (Exception ignored) {
                    prefs.edit().remove(e.getKey()).apply();
                }
            }
        }
        return pushes;
    }

    static void removePush(int nativeId) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().remove(String.valueOf(nativeId)).apply();
        }
    }

    /** Drops every saved push. */
    public static void clear() {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().clear().apply();
        }
    }

    private static SharedPreferences prefs() {
        Context context = sContext;
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
