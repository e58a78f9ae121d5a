package com.velrorex.oversea.sdk.base;

import android.util.Log;

/**
 * The SDK's log. i, w and e always log; d only while debug logging is on (setDebugMode from the
 * game, or the server's client_log switch through setDebugLog). Null messages log as "null".
 */
public class EMALog {
    private static final String TAG = "EMA_SDK";
    private static volatile boolean debug = false;

    public static void setDebugMode(boolean debugMode) {
        debug = debugMode;
    }

    public static void setDebugLog(boolean debugLog) {
        debug = debugLog;
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        if (debug) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
