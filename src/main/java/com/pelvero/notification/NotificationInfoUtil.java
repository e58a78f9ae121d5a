package com.pelvero.notification;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The local notifications waiting to be scheduled, kept in SharedPreferences where AlarmService
 * reads them: per id the message, the trigger time and the every-day flag; the number of ids;
 * and the notify flag, true while AlarmService has them scheduled.
 */
public class NotificationInfoUtil {
    private static final String PREFS = "pelvero_local_notification";
    private static final String KEY_FLAG = "notify_flag";
    private static final String KEY_SUM = "sum";

    private final SharedPreferences prefs;

    private NotificationInfoUtil(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Every instance reads and writes the same stored state. */
    public static NotificationInfoUtil shareNotificationInfoUtil(Context context) {
        return new NotificationInfoUtil(context);
    }

    public boolean getNotifyFlag() {
        return prefs.getBoolean(KEY_FLAG, false);
    }

    void setNotifyFlag(boolean flag) {
        prefs.edit().putBoolean(KEY_FLAG, flag).apply();
    }

    public void setNotificationInfo(int id, String message, long triggerMillis, boolean everyDay) {
        prefs.edit()
                .putString("message_" + id, message)
                .putLong("time_" + id, triggerMillis)
                .putBoolean("every_day_" + id, everyDay)
                .apply();
    }

    public void setNotificationInfoSum(int sum) {
        prefs.edit().putInt(KEY_SUM, sum).apply();
    }

    int getNotificationInfoSum() {
        return prefs.getInt(KEY_SUM, 0);
    }

    /** Null when no message is stored for the id. */
    String getMessage(int id) {
        return prefs.getString("message_" + id, null);
    }

    long getTriggerTime(int id) {
        return prefs.getLong("time_" + id, 0);
    }

    boolean isEveryDay(int id) {
        return prefs.getBoolean("every_day_" + id, false);
    }

    /** Forgets every message, the sum and the flag. */
    void clear() {
        prefs.edit().clear().apply();
    }
}
