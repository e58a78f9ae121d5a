package com.pelvero.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.pelvero.LogUtil;

/**
 * Schedules and cancels the local notifications stored by NotificationInfoUtil. Started by
 * PushNotificationCenter with "notification_action" (a NotificationActionType ordinal) and
 * "main_activity_path"; each alarm starts it again with "notification_id" to post that message.
 */
public class AlarmService extends Service {
    static final String EXTRA_ACTION = "notification_action";
    static final String EXTRA_PATH = "main_activity_path";
    static final String EXTRA_ID = "notification_id";
    private static final long INTERVAL_WEEK = 7 * AlarmManager.INTERVAL_DAY;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            NotificationInfoUtil info = NotificationInfoUtil.shareNotificationInfoUtil(this);
            int action = intent.getIntExtra(EXTRA_ACTION, -1);
            if (action == NotificationConfig.NotificationActionType.kPushNotification.ordinal()) {
                push(info, intent.getStringExtra(EXTRA_PATH));
            } else if (action == NotificationConfig.NotificationActionType.kStopNotification.ordinal()) {
                stop(info);
            } else if (intent.hasExtra(EXTRA_ID)) {
                int id = intent.getIntExtra(EXTRA_ID, -1);
                String message = info.getMessage(id);
                if (message != null) {
                    FRNotification.getInstance(this).showNotification(intent.getStringExtra(EXTRA_PATH), message, id);
                }
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /** Daily messages repeat every day; the others (week days) every seven days. */
    private void push(NotificationInfoUtil info, String activityPath) {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        long now = System.currentTimeMillis();
        int sum = info.getNotificationInfoSum();
        for (int id = 0; id < sum; id++) {
            long time = info.getTriggerTime(id);
            if (info.getMessage(id) == null || time <= 0) {
                continue; // an id of a set that was stopped, or one whose time could not be computed
            }
            long interval = info.isEveryDay(id) ? AlarmManager.INTERVAL_DAY : INTERVAL_WEEK;
            if (time < now) {
                time += ((now - time) / interval + 1) * interval; // its next time from now
            }
            Intent due = new Intent(this, AlarmService.class).putExtra(EXTRA_ID, id).putExtra(EXTRA_PATH, activityPath);
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time, interval, pendingIntent(due, id));
        }
        info.setNotifyFlag(true);
        LogUtil.LOGE("AlarmService push: %d", sum);
    }

    private void stop(NotificationInfoUtil info) {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        int sum = info.getNotificationInfoSum();
        for (int id = 0; id < sum; id++) {
            alarmManager.cancel(pendingIntent(new Intent(this, AlarmService.class), id));
        }
        info.clear();
        LogUtil.LOGE("AlarmService stop: %d", sum);
    }

    /** One PendingIntent per id (its request code); the same id finds it again to cancel it. */
    private PendingIntent pendingIntent(Intent intent, int id) {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getService(this, id, intent, flags);
    }
}
