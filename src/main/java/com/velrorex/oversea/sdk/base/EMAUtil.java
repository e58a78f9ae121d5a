package com.velrorex.oversea.sdk.base;

import android.app.Activity;
import android.content.Context;

import com.velrorex.oversea.sdk.callback.TranslationCallBack;

import java.util.Map;

public class EMAUtil {
    public static boolean onCheck() { return false; }
    public static String getTimestamp(boolean fromServer) { return ""; }
    public static String getTimestamp() { return ""; }
    public static String getSign(Map<String, ?> params) { return ""; }
    public static String getErrorMsg(int code, String msg) { return ""; }
    public static String getLogMsg(Activity activity) { return ""; }
    public static String getDEVICE_ID(Context context) { return "0"; }
    public static String getClientIp() { return ""; }
    public static void getTranslation(Activity activity, String content, String target, TranslationCallBack callBack) { }
    public static void userRating(Activity activity) { }
    public static int getBatteryPct(Activity activity) { return 0; }
    public static void restartApp(Activity activity) { }
    public static void copyString(Activity activity, String text) { }
    public static boolean openFB(Activity activity, String url) { return false; }
    public static String getOS() { return ""; }
    public static String getDeviceName() { return ""; }
}
