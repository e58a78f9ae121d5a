package com.pelvero.gypermission.gyapi;

import com.pelvero.gypermission.gyentity.PermissionParam;

import java.util.List;

/** Called once a permission request ends, with the permissions granted and those denied. */
public interface Action {
    void onAction(int type, List<PermissionParam> granted, List<PermissionParam> denied);
}
