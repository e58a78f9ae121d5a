package com.velrorex.oversea.sdk.base.push;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.velrorex.oversea.sdk.base.EMALog;
import com.velrorex.oversea.sdk.base.sharePreferences.PreferencesUtils;

import org.json.JSONObject;

/** Saves the game's local pushes for PollingService, and keeps the Firebase token. */
public class NotificationUtil {
    private static final NotificationUtil sInstance = new NotificationUtil();
    private static final String TOKEN_PREFS = "ema_firebase";

    private volatile String fireBaseTokenId;

    public static NotificationUtil getInstance() {
        return sInstance;
    }

    /**
     * Saves a push shown timeInterval seconds from now (replacing one with the same nativeId).
     * After it is shown it comes again every timeInterval seconds, repeat more times (a negative
     * repeat: for ever). clickEvent 1 opens the app, 2 opens the URL in clickContent.
     */
    public void savePushData(Activity activity, int nativeId, String title, String abstracts, long timeInterval, int repeat, int clickEvent, String clickContent) {
        if (activity != null) {
            SPHelper.init(activity.getApplication());
        }
        try {
            JSONObject push = new JSONObject();
            push.put("native_id", nativeId);
            push.put("title", title);
            push.put("abstracts", abstracts);
            push.put("time_interval", timeInterval);
            push.put("repeat", repeat);
            push.put("click_event", clickEvent);
            push.put("click_content", clickContent);
            push.put("due", System.currentTimeMillis() + Math.max(0, timeInterval) * 1000);
            SPHelper.savePush(push);
        } catch (Exception e) {
            EMALog.w("savePushData:" + e.getLocalizedMessage());
        }
    }

    public void setFireBaseTokenId(String token) {
        fireBaseTokenId = token;
        Context context = SPHelper.getContext();
        if (context != null) {
            PreferencesUtils.savePreferences(context, TOKEN_PREFS, "token", token);
        }
    }

    /** The token set at init, else the one kept from an earlier start; null when none. */
    public String getFireBaseTokenId() {
        Context context = SPHelper.getContext();
        if (fireBaseTokenId == null && context != null) {
            String kept = PreferencesUtils.readFromPreferences(context, TOKEN_PREFS, "token");
            fireBaseTokenId = TextUtils.isEmpty(kept) ? null : kept;
        }
        return fireBaseTokenId;
    }
}
