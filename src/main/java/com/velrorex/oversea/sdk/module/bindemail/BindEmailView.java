package com.velrorex.oversea.sdk.module.bindemail;

import com.velrorex.oversea.sdk.callback.BaseCallBack;

public class BindEmailView {
    private static final BindEmailView sInstance = new BindEmailView();

    public static BindEmailView getInstance() { return sInstance; }
    public void setmBaseCallBack(BaseCallBack callBack) { }
}
