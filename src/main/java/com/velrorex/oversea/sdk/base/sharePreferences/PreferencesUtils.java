package com.velrorex.oversea.sdk.base.sharePreferences;

import android.content.Context;

/** One string value by file name and key in the app's SharedPreferences; "" when absent. */
public class PreferencesUtils {
    public static String readFromPreferences(Context context, String file, String key) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void savePreferences(Context context, String file, String key, String value) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
