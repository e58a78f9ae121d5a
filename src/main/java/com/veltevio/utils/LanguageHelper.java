package com.veltevio.utils;

import android.app.Activity;

public class LanguageHelper {
    public static void initFromJava(Activity activity) {
    }

    public static String getString(String key) {
        return key;
    }
}
