/*
 * Resolves a resource id from its name and type in the app's own package; getIdentifier returns 0
 * when no such resource exists, so each getter does too.
 */
package com.veltevio.utils;

import android.content.Context;

/** Looks up the app's resources by name. */
public class ResourceUtils {
    public static int getLayoutId(Context context, String name) {
        return getIdByName(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdByName(context, name, "id");
    }

    public static int getAnimId(Context context, String name) {
        return getIdByName(context, name, "anim");
    }

    private static int getIdByName(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
