package com.velrorex.oversea.sdk.base;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Looks up the app's resources by name (the SDK never uses R), and reads the manifest's
 * meta-data. A null context falls back to the last application context seen.
 */
public class ResourceUtil {
    private static volatile Context sAppContext;
    private final Context mContext;

    private ResourceUtil(Context context) {
        mContext = context;
    }

    /** Keeps the given context: an Activity resolves strings in its (chosen) language. */
    public static ResourceUtil getInstance(Context context) {
        remember(context);
        return new ResourceUtil(context != null ? context : sAppContext);
    }

    /** The string of that name, "" when there is none; safe on any thread. */
    public String getString(String name) {
        int id = getIdentifier(name, "string");
        return id == 0 ? "" : mContext.getResources().getString(id);
    }

    /** The id of a resource of the given type ("id", "style", "drawable"...), 0 when missing. */
    public int getIdentifier(String name, String type) {
        if (mContext == null) {
            return 0;
        }
        return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
    }

    public int getLayoutId(String name) {
        return getIdentifier(name, "layout");
    }

    public static int getOpId(Context context) {
        return toInt(getMetaData(context, "EMA_OP_ID"));
    }

    public static int getGameId(Context context) {
        return toInt(getMetaData(context, "EMA_GAME_ID"));
    }

    /** EMA_WHICH_ENVI ("testing" switches the URLs); "" when absent. */
    public static String getEnvi(Context context) {
        return getStringFromMetaData(context, "EMA_WHICH_ENVI");
    }

    /** The meta-data value as a String (a numeric one turned into text); "" when absent. */
    public static String getStringFromMetaData(Context context, String key) {
        Object value = getMetaData(context, key);
        return value == null ? "" : String.valueOf(value);
    }

    private static void remember(Context context) {
        if (context != null && context.getApplicationContext() != null) {
            sAppContext = context.getApplicationContext();
        }
    }

    private static Object getMetaData(Context context, String key) {
        remember(context);
        Context ctx = context != null ? context : sAppContext;
        if (ctx == null) {
            return null;
        }
        try {
            ApplicationInfo info = ctx.getPackageManager()
                    .getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            return metaData == null ? null : metaData.get(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static int toInt(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return value == null ? 0 : Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
