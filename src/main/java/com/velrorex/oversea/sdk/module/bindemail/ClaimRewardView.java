package com.velrorex.oversea.sdk.module.bindemail;

import android.app.Activity;

import com.velrorex.oversea.sdk.callback.BaseCallBack;

public class ClaimRewardView {
    private static final ClaimRewardView sInstance = new ClaimRewardView();

    public String errorMsg;

    public static ClaimRewardView getInstance() { return sInstance; }
    public void setmBaseCallBack(BaseCallBack callBack) { }
    public void bindExchange(Activity activity, String serverId, String roleId, String pathId) { }
}
