package com.veltevio.utils;

import android.app.Activity;

public class UtilsHelper {
    public enum ScreenOrientation {
        DEVICE_ORIENTATION_PORTRAIT, DEVICE_ORIENTATION_LANDSCAPE_LEFT, DEVICE_ORIENTATION_PORTRAIT_UPSIDE_DOWN, DEVICE_ORIENTATION_LANDSCAPE_RIGHT
    }

    public static String getAppVersionCode() { return "1"; }
    public static boolean hasNotchAtHuawei(Activity activity) { return false; }
    public static int[] getNotchSizeAtHuawei(Activity activity) { return new int[]{0, 0}; }
    public static boolean hasNotchAtOPPO(Activity activity) { return false; }
    public static int[] getOppoNotchSize(Activity activity) { return new int[]{0, 0}; }
    public static boolean hasNotchAtVivo(Activity activity) { return false; }
    public static int[] getVivoNotchSize(Activity activity) { return new int[]{0, 0}; }
    public static boolean hasNotchAtXiaoMi(Activity activity) { return false; }
    public static int[] getXiaomiNotchSize(Activity activity) { return new int[]{0, 0}; }
    public static ScreenOrientation transferOrientation(int rotation) { return ScreenOrientation.values()[rotation]; }
}
