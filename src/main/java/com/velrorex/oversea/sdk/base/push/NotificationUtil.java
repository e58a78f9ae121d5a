package com.velrorex.oversea.sdk.base.push;

import android.app.Activity;

public class NotificationUtil {
    private static final NotificationUtil sInstance = new NotificationUtil();

    public static NotificationUtil getInstance() { return sInstance; }
    public void savePushData(Activity activity, int nativeId, String title, String abstracts, long timeInterval, int repeat, int clickEvent, String clickContent) { }
    public void setFireBaseTokenId(String token) { }
    public String getFireBaseTokenId() { return null; }
}
