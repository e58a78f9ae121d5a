package com.velrorex.oversea.sdk.base.push;

import android.app.Application;

public class SPHelper {
    public static void init(Application application) { }
    public static void clear() { }
}
