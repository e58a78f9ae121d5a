package com.velrorex.oversea.sdk.module.login;

import android.app.Activity;

public class ActivationManager {
    private static final ActivationManager sInstance = new ActivationManager();

    public static ActivationManager getInstance() { return sInstance; }
    public int giftCode(Activity activity, String code, String serverId, String roleId) { return -1; }
}
