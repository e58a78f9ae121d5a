package com.pelvero.notification;

import android.content.Context;

public class NotificationInfoUtil {
    public static NotificationInfoUtil shareNotificationInfoUtil(Context context) {
        return new NotificationInfoUtil();
    }

    public boolean getNotifyFlag() {
        return false;
    }

    public void setNotificationInfo(int id, String message, long triggerMillis, boolean everyDay) {
    }

    public void setNotificationInfoSum(int sum) {
    }
}
