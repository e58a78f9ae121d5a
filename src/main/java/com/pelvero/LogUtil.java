package com.pelvero;

import android.util.Log;

/**
 * The game's log helper. LOGD and LOGE take a printf-style format; a null message logs as "null".
 */
public class LogUtil {
    private static final String TAG = "pelvero";

    public static void showLog(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void LOGD(String fmt, Object... args) {
        Log.d(TAG, format(fmt, args));
    }

    public static void LOGE(String fmt, Object... args) {
        Log.e(TAG, format(fmt, args));
    }

    private static String format(String fmt, Object... args) {
        if (fmt == null || args == null || args.length == 0) {
            return String.valueOf(fmt);
        }
        return String.format(fmt, args);
    }
}
