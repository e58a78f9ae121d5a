/*
 * One main-looper Handler drives a check that reschedules itself. onStartCommand cancels any
 * pending check and runs one at once, and each checkPushes ends by posting the next, so at most
 * one check is queued. Pushes are reread from SPHelper on every check, so a push saved while the
 * service runs is seen at the following check. onDestroy cancels the pending check so nothing runs
 * after a stop.
 */
package com.velrorex.oversea.sdk.base.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Started by EMAManager.startService, stopped by closeService. While it runs it checks the saved
 * pushes every minute, or at the next due time when that comes first, shows each due one and then
 * reschedules it per its repeat count or removes it.
 */
public class PollingService extends Service {
    /**
     * This is the longest wait between checks; a push due sooner shortens it.
     */
    private static final long CHECK_MS = 60 * 1000;
    private static final String CHANNEL_ID = "ema_push";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            checkPushes();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Without this context SPHelper returns no pushes and saves nothing, so it must come
        // before the first check.
        SPHelper.init(getApplication());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handler.removeCallbacks(check);
        checkPushes();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(check);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void checkPushes() {
        long now = System.currentTimeMillis();
        long next = now + CHECK_MS;
        for (JSONObject push : SPHelper.getPushes()) {
            long due = push.optLong("due");
            // A record with no "due" reads as 0, so it is shown at the first check.
            if (due <= now) {
                show(push);
                int repeat = push.optInt("repeat");
                long interval = push.optLong("time_interval") * 1000;
                // A repeat of 0 marks the last showing, and an interval of zero or less cannot be
                // rescheduled, so either case removes the record.
                if (repeat == 0 || interval <= 0) {
                    SPHelper.removePush(push.optInt("native_id"));
                    continue;
                }
                // Times missed while nothing ran are skipped, not shown in a burst.
                due += interval * ((now - due) / interval + 1);
                // Example: due 10:00, now 10:07, interval 5 min gives 7/5 + 1 = 2 steps, so due
                // becomes 10:10; a repeat of 3 becomes 2, and -1 stays -1.
                try {
                    push.put("due", due).put("repeat", repeat > 0 ? repeat - 1 : repeat);
                } catch (Exception ignored) {
                }
                // Overwrites the record under its native_id with the new due time and count.
                SPHelper.savePush(push);
            }
            // A push not yet due has due > now, and a rescheduled one now has due > now as well,
            // so the delay posted below is always positive.
            next = Math.min(next, due);
        }
        // With no saved pushes, the next check comes CHECK_MS later.
        handler.postDelayed(check, next - now);
    }

    @SuppressWarnings("deprecation")
    private void show(JSONObject push) {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This runs before every notification; Android allows creating a channel that already
            // exists, and the channel is named after the app label.
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getApplicationInfo().loadLabel(getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        int id = push.optInt("native_id");
        String url = push.optString("click_content");
        // Example: click_event 2 with a non-empty URL opens that URL; click_event 2 with an empty
        // URL, or any other value, falls back to the app's launch intent.
        Intent click = push.optInt("click_event") == 2 && !TextUtils.isEmpty(url)
                ? new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                : getPackageManager().getLaunchIntentForPackage(getPackageName());
        builder.setSmallIcon(getApplicationInfo().icon)
                .setContentTitle(push.optString("title"))
                .setContentText(push.optString("abstracts"))
                .setAutoCancel(true);
        // getLaunchIntentForPackage can return null, and then the notification has no tap action.
        if (click != null) {
            click.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Android 12 and later require a mutability flag on a PendingIntent; FLAG_IMMUTABLE
            // exists from API 23.
            int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
            // native_id serves as both request code and notify id, so a later showing of the same
            // push replaces the earlier notification and its intent.
            builder.setContentIntent(PendingIntent.getActivity(this, id, click, flags));
        }
        nm.notify(id, builder.build());
    }
}
