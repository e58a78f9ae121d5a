package com.pelvero.gypermission;

import android.content.Context;

import com.pelvero.gypermission.gyapi.Action;
import com.pelvero.gypermission.gyentity.PermissionParam;

import java.util.List;

public class JunhaiAgentPermission {
    public JunhaiAgentPermission build() {
        return this;
    }

    public void setPermissionList(List<PermissionParam> permissionList) {
    }

    public void setRequestCallback(Action action) {
    }

    public void start(Context context) {
    }
}
