/*
 * Checks one permission for this process's pid and uid through Context.checkPermission.
 * getInstance returns one shared instance, and the checker keeps no state of its own.
 */
package com.pelvero.gypermission.gychecker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

public class PermissionChecker {
    private static final PermissionChecker sInstance = new PermissionChecker();

    public static PermissionChecker getInstance() {
        return sInstance;
    }

    public boolean hasPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }
}
