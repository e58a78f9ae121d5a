package com.velrorex.oversea.sdk.base;

import android.app.Activity;

public class ProgressUtil {
    private static final ProgressUtil sInstance = new ProgressUtil();

    public static ProgressUtil getInstance() { return sInstance; }
    public void openProgressDialog() { }
    public void closeProgressDialog() { }
    public void openProgressDialog(Activity activity) { }
    public void closeProgressDialog(Activity activity) { }
}
