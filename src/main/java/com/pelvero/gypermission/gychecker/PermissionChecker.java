package com.pelvero.gypermission.gychecker;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionChecker {
    private static final PermissionChecker sInstance = new PermissionChecker();

    public static PermissionChecker getInstance() {
        return sInstance;
    }

    public boolean hasPermission(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
