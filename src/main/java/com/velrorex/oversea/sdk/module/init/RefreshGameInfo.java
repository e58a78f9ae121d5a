package com.velrorex.oversea.sdk.module.init;

import android.app.Activity;

import com.velrorex.oversea.sdk.callback.BaseCallBack;

public class RefreshGameInfo {
    private static final RefreshGameInfo sInstance = new RefreshGameInfo();

    public static RefreshGameInfo getInstance() { return sInstance; }
    public void refresh(Activity activity, BaseCallBack callBack) { }
}
