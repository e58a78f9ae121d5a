package com.velrorex.oversea.sdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import com.velrorex.oversea.sdk.base.sharePreferences.PreferencesUtils;

import java.util.Locale;

/**
 * The language the player chose in the game, kept in SharedPreferences across starts and applied
 * to the resources of the activity and of the application. Codes are "en", "zh-TW" or "zh_TW".
 */
public class NEOChangeLanguage {
    private static final String PREFS = "ema_language";
    private static final String KEY = "language";

    /** Applies the chosen language; nothing when none was chosen or the context is null. */
    public static void switchLanguage(Context context) {
        Locale locale = getLocale(context);
        if (locale != null) {
            apply(context, locale);
            apply(context.getApplicationContext(), locale);
        }
    }

    /** The chosen language as a Locale, null when none was chosen. */
    public static Locale getLocale(Context context) {
        String code = getChosen(context);
        if (TextUtils.isEmpty(code)) {
            return null;
        }
        String[] parts = code.split("[-_]");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }

    /** Stores the code and applies it at once. */
    public static void setLanguage(Activity activity, String language) {
        if (activity == null || TextUtils.isEmpty(language)) {
            return;
        }
        PreferencesUtils.savePreferences(activity, PREFS, KEY, language);
        switchLanguage(activity);
    }

    /** The chosen code, or the language of the activity's current locale. */
    @SuppressWarnings("deprecation")
    public static String getLanguage(Activity activity) {
        String code = getChosen(activity);
        if (!TextUtils.isEmpty(code)) {
            return code;
        }
        Locale current = activity == null ? Locale.getDefault()
                : activity.getResources().getConfiguration().locale;
        return current.getLanguage();
    }

    private static String getChosen(Context context) {
        if (context == null) {
            return null;
        }
        return PreferencesUtils.readFromPreferences(context, PREFS, KEY);
    }

    @SuppressWarnings("deprecation")
    private static void apply(Context context, Locale locale) {
        if (context == null) {
            return;
        }
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
