package com.velrorex.openadsdk;

import android.app.Activity;

import java.util.HashMap;

public class OpenAdSdk {
    private static final OpenAdSdk sInstance = new OpenAdSdk();

    public static OpenAdSdk getInstance() {
        return sInstance;
    }

    public void adEvent(Activity activity, HashMap<String, Boolean> platforms, String event, HashMap<String, String> params) {
    }
}
