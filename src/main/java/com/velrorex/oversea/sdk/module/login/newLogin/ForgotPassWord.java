package com.velrorex.oversea.sdk.module.login.newLogin;

import android.app.Activity;

import com.velrorex.oversea.sdk.base.ResourceUtil;

public class ForgotPassWord {
    private static final ForgotPassWord sInstance = new ForgotPassWord();

    public static ForgotPassWord getInstance() { return sInstance; }
    public void forgotPassWord(Activity activity, ResourceUtil resourceUtil) { }
}
