package com.veltevio.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.Surface;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * The app's version code and the vendors' notch checks and sizes used before Android P. Each
 * size is {width, height}; the height is the inset the notch takes from the screen's edge.
 */
public class UtilsHelper {
    public enum ScreenOrientation {
        DEVICE_ORIENTATION_PORTRAIT, DEVICE_ORIENTATION_LANDSCAPE_LEFT, DEVICE_ORIENTATION_PORTRAIT_UPSIDE_DOWN, DEVICE_ORIENTATION_LANDSCAPE_RIGHT
    }

    /** The running app's numeric version code, read from the engine's activity; "0" if unknown. */
    public static String getAppVersionCode() {
        try {
            Activity activity = Cocos2dxHelper.getActivity();
            return String.valueOf(activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return "0";
        }
    }

    public static boolean hasNotchAtHuawei(Activity activity) {
        try {
            Class<?> util = activity.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            return (Boolean) util.getMethod("hasNotchInScreen").invoke(null);
        } catch (Throwable e) {
            return false;
        }
    }

    public static int[] getNotchSizeAtHuawei(Activity activity) {
        try {
            Class<?> util = activity.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            return (int[]) util.getMethod("getNotchSize").invoke(null);
        } catch (Throwable e) {
            return new int[]{0, 0};
        }
    }

    public static boolean hasNotchAtOPPO(Activity activity) {
        return activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /** The notch is as tall as the status bar; its width is not published, so it stays 0. */
    public static int[] getOppoNotchSize(Activity activity) {
        return new int[]{0, hasNotchAtOPPO(activity) ? statusBarHeight(activity) : 0};
    }

    public static boolean hasNotchAtVivo(Activity activity) {
        try {
            Class<?> feature = activity.getClassLoader().loadClass("android.util.FtFeature");
            return (Boolean) feature.getMethod("isFeatureSupport", int.class).invoke(null, 0x20);
        } catch (Throwable e) {
            return false;
        }
    }

    /** As for OPPO: the status bar's height, width unknown. */
    public static int[] getVivoNotchSize(Activity activity) {
        return new int[]{0, hasNotchAtVivo(activity) ? statusBarHeight(activity) : 0};
    }

    public static boolean hasNotchAtXiaoMi(Activity activity) {
        try {
            Class<?> properties = activity.getClassLoader().loadClass("android.os.SystemProperties");
            return (Integer) properties.getMethod("getInt", String.class, int.class).invoke(null, "ro.miui.notch", 0) == 1;
        } catch (Throwable e) {
            return false;
        }
    }

    public static int[] getXiaomiNotchSize(Activity activity) {
        if (!hasNotchAtXiaoMi(activity)) {
            return new int[]{0, 0};
        }
        return new int[]{androidDimen(activity, "notch_width"), androidDimen(activity, "notch_height")};
    }

    /** Maps Surface.ROTATION_*: ROTATION_270 turns the top of the device, and its notch, to the right. */
    public static ScreenOrientation transferOrientation(int rotation) {
        switch (rotation) {
            case Surface.ROTATION_90:
                return ScreenOrientation.DEVICE_ORIENTATION_LANDSCAPE_LEFT;
            case Surface.ROTATION_180:
                return ScreenOrientation.DEVICE_ORIENTATION_PORTRAIT_UPSIDE_DOWN;
            case Surface.ROTATION_270:
                return ScreenOrientation.DEVICE_ORIENTATION_LANDSCAPE_RIGHT;
            default:
                return ScreenOrientation.DEVICE_ORIENTATION_PORTRAIT;
        }
    }

    private static int statusBarHeight(Context context) {
        return androidDimen(context, "status_bar_height");
    }

    /** A dimension of the platform ("android") in pixels, 0 when it has none of that name. */
    private static int androidDimen(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
