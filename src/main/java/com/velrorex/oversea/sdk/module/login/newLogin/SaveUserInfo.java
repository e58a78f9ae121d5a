/*
 * Stores each signed-in email in the private "ema_accounts" preferences as a JSON string
 * {"pwd","time"} and reads the entries back sorted by time. setAccountInfo writes or overwrites an
 * entry. getAccountInfo rebuilds both the caller's list and the in-memory password map held by the
 * single shared instance. The two delete methods clear the stored entry and the map entry
 * separately. getAccountMap returns null until getAccountInfo has run once.
 */
package com.velrorex.oversea.sdk.module.login.newLogin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The email accounts used on this device and their passwords ("" when not remembered), kept in
 * SharedPreferences, one entry per email: {"pwd", "time"}. Listed newest first.
 */
public class SaveUserInfo {
    private static final String PREFS = "ema_accounts";
    private static final SaveUserInfo sInstance = new SaveUserInfo();

    /** email -> password, from the last getAccountInfo. */
    private Map<String, String> mAccountMap;

    private SaveUserInfo() {
    }

    public static SaveUserInfo getInstance() {
        return sInstance;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Saving an email that is already stored replaces its password and time.
     */
    public void setAccountInfo(Activity activity, String email, String password, long time) {
        try {
            String entry = new JSONObject().put("pwd", password).put("time", time).toString();
            // commit writes synchronously, so a getAccountInfo right after this sees the new
            // entry.
            prefs(activity).edit().putString(email, entry).commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Fills accounts with the saved emails, newest first, and loads the password map. */
    public ArrayList<String> getAccountInfo(Activity activity, ArrayList<String> accounts) {
        final Map<String, Long> times = new HashMap<>();
        Map<String, String> map = new HashMap<>();
        for (Map.Entry<String, ?> e : prefs(activity).getAll().entrySet()) {
            try {
                // A stored value that is not JSON text fails here, and that email is left out of
                // both the list and the map.
                JSONObject entry = new JSONObject(String.valueOf(e.getValue()));
                // Missing fields read as 0 for time and "" for pwd.
                times.put(e.getKey(), entry.optLong("time"));
                map.put(e.getKey(), entry.optString("pwd"));
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        accounts.clear();
        accounts.addAll(times.keySet());
        // Sorts descending by time: times a=100 and b=300 give [b, a].
        Collections.sort(accounts, (a, b) -> Long.compare(times.get(b), times.get(a)));
        // The map is replaced whole, so emails removed from storage since the last call drop out
        // of it.
        mAccountMap = map;
        return accounts;
    }

    public Map<String, ?> getAccountMap() {
        return mAccountMap;
    }

    /**
     * Only the stored entry goes; the map from the last getAccountInfo keeps the email until
     * deletMap or the next load.
     */
    public void deletAccountInfo(Activity activity, String email) {
        prefs(activity).edit().remove(email).commit();
    }

    public void deletMap(String email) {
        if (mAccountMap != null) {
            mAccountMap.remove(email);
        }
    }
}
