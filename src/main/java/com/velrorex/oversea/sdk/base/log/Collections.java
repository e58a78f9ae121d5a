package com.velrorex.oversea.sdk.base.log;

import android.content.Context;

public class Collections {
    private static final Collections sInstance = new Collections();

    public static Collections getInstance() { return sInstance; }
    public void saveLog(Context context, String tag, String msg) { }
    public void setOpenCoreLog(boolean open) { }
    public void setOpenLog(boolean open) { }
}
