package com.velrorex.oversea.sdk.module.login;

import android.app.Activity;

import com.velrorex.oversea.sdk.callback.BaseCallBack;
import com.velrorex.oversea.sdk.callback.InitCallBack;

public class LoginManager {
    private static final LoginManager sInstance = new LoginManager();

    public static LoginManager getInstance() { return sInstance; }
    public void login(Activity activity, InitCallBack callBack) { }
    public void logout(Activity activity, InitCallBack callBack) { }
    public void accountUpgrade(String serverId, String roleId, String roleName, String customData) { }
    public void support(Activity activity, String roleId, String level, String serverId, String loginId) { }
    public void bindInfo(Activity activity, String roleId, BaseCallBack callBack) { }
    public boolean getIsBind() { return false; }
    public boolean getIsFetck() { return false; }
    public String getEmail() { return ""; }
    public InitCallBack getmLoginCallBack() { return null; }
    public void setOpenHtml(boolean openHtml) { }
    public void setCheckToken(boolean checkToken) { }
    public void setCheckTime(int seconds) { }
}
