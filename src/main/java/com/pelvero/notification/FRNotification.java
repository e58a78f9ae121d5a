/*
 * Posts one system notification that opens an activity, chosen by class name, when tapped.
 * getInstance keeps one shared instance and, on its first call only, stores the context used for
 * resources, the app icon and the notification service. showNotification then resolves the
 * activity class and picks a title from the app label. It wraps the activity in a PendingIntent
 * and posts the built notification under a fixed tag.
 */
package com.pelvero.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;

import com.pelvero.LogUtil;

public class FRNotification implements NotificationConfig {
    private static FRNotification sInstance = null;

    /**
     * Set only when the instance is first created, so a context passed to later getInstance calls
     * is ignored; showNotification needs it to be non-null.
     */
    private static Context mServiceContext = null;


    public static FRNotification getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FRNotification();
            mServiceContext = context;
        }
        return sInstance;
    }

    public void showNotification(String activity, String message, int id){
        String activityPath;
        if (activity != null && !activity.isEmpty()){
            activityPath = activity;
        } else {
            activityPath = "com.pelvero.GYActivity";
        }
        LogUtil.LOGE("推送包名：%s 路径:%s", activityPath, activity);
        Class activityClass;
        try {
            // If the name does not resolve to a class, no notification is posted.
            activityClass = Class.forName(activityPath);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return;
        }
        ApplicationInfo applicationInfo = mServiceContext.getApplicationInfo();
        CharSequence messageCharSequence;
        String message_title;
        try {
            // When the app label is not a string resource, labelRes is 0 and getString throws,
            // which makes the title fall back to the fixed string below.
            messageCharSequence = mServiceContext.getResources().getString(applicationInfo.labelRes);
            message_title = messageCharSequence.toString();
        } catch (Exception e) {
            e.printStackTrace();
            message_title = "九州行";
        }
        Context context = mServiceContext;

        Intent notificationIntent = new Intent(context, activityClass);
        // Request code 0 with FLAG_UPDATE_CURRENT makes notifications for the same activity share
        // one PendingIntent, updated in place.
        PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentTitle(message_title)
                .setContentText(message)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setSmallIcon(applicationInfo.icon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),applicationInfo.icon))
                .setTicker(message_title)
                .setContentIntent(intent);
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        Notification notification = builder.build();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Tag plus id identify the notification, so posting again with the same id replaces the
        // earlier one instead of adding another.
        notificationManager.notify("pelvero_notification", id, notification);
    }
}
