package com.veltevio.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * The game's texts in the device language, taken from the app's string resources
 * (values/strings_game.xml and its translations). An unknown key, or a call before
 * initFromJava, returns the key itself.
 */
public class LanguageHelper {
    private static Resources sResources;
    private static String sPackageName;

    /** Picks the device language (the system's, whatever locale the app itself was given). */
    public static void initFromJava(Activity activity) {
        Context app = activity.getApplicationContext();
        Configuration config = new Configuration(app.getResources().getConfiguration());
        config.setLocale(Resources.getSystem().getConfiguration().locale);
        sResources = app.createConfigurationContext(config).getResources();
        sPackageName = app.getPackageName();
    }

    public static String getString(String key) {
        if (sResources == null || key == null) {
            return key;
        }
        int id = sResources.getIdentifier(key, "string", sPackageName);
        return id == 0 ? key : sResources.getString(id);
    }
}
