package com.velrorex.oversea.sdk.module.login;

import android.app.Activity;

import com.velrorex.oversea.sdk.callback.InviteCodeCallBack;

public class InviteManager {
    private static final InviteManager sInstance = new InviteManager();

    public static InviteManager getInstance() { return sInstance; }
    public void invite(Activity activity, String role_id, String server_id, InviteCodeCallBack callBack) { }
    public void inviteVerify(Activity activity, String role_id, String server_id, String recode, String username, InviteCodeCallBack callBack) { }
    public void inviteExchange(Activity activity, String role_id, String server_id, String recode, String code, InviteCodeCallBack callBack) { }
}
