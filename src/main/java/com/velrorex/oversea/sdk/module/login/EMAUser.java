package com.velrorex.oversea.sdk.module.login;

import android.app.Activity;
import android.content.Context;

import com.velrorex.oversea.sdk.module.pay.OrderInfo;

public class EMAUser {
    private static final EMAUser sInstance = new EMAUser();

    public static EMAUser getInstance() { return sInstance; }
    public boolean isLogin() { return false; }
    public UserInfo getUserLoginInfo(Context context) { return null; }
    public void setLoginInfo(Activity activity, String result) { }
    public void setOrderInfo(String data) { }
    public OrderInfo getUserOrderInfo() { return null; }
    public void clearOrderInfo() { }
    public void setUpgradeData(String result) { }
}
