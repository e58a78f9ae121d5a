/*
 * Drives local notifications end to end under Robolectric. Calls on PushNotificationCenter queue
 * messages, active() starts AlarmService, and the service registers one AlarmManager alarm per
 * message. Handing a due alarm's saved intent back to AlarmService posts the notification. The
 * first test checks trigger times against a quiet window and daily or weekly repeats, then checks
 * that removeAllNotificationForLua cancels every alarm and clears the stored messages. The second
 * test checks the TimeUtil arithmetic directly. PushNotificationCenter and FRNotification keep
 * static state across tests in the same run, so the first test resets it before it starts.
 */
package com.pelvero.notification;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.pelvero.R;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** Local notifications as the game script drives them: PushNotificationCenter, AlarmService, FRNotification. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationCenterTest {
    /**
     * One hour in milliseconds; DAY is derived from it and is the repeat interval expected for
     * daily alarms, with seven times DAY expected for weekly ones.
     */
    private static final long HOUR = 3600000L;
    private static final long DAY = 24 * HOUR;

    /**
     * The Robolectric application, whose shadows record started services, scheduled alarms and
     * posted notifications.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Formats an instant with TimeUtil's own pattern in the default time zone, so the result can
     * be passed back as a time-of-day argument; anything finer than the pattern is dropped.
     */
    private static String timeOfDay(long millis) {
        return new SimpleDateFormat(TimeUtil.TIME_FORMAT).format(new Date(millis));
    }

    /**
     * Reads hour and weekday in the same default time zone that timeOfDay and the scheduling code
     * use.
     */
    private static Calendar at(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    /** Runs AlarmService with the intent it was started with, as the system would. */
    private void runStartedService() {
        // Work queued by active() or by removeAllNotificationForLua runs only when the main looper
        // idles, and only then is the service start recorded.
        shadowOf(getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        // getNextStartedService consumes the recorded start, so each call handles exactly one
        // start request; startId 1 is arbitrary.
        Robolectric.buildService(AlarmService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void messagesAreScheduledPostedAndStopped() throws Exception {
        Cocos2dxActivity game = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
        // The id checks below and the count of 4 at the end assume the counter starts from this
        // value.
        PushNotificationCenter.notificationId = -1; // static state of earlier tests
        // The instance cached by an earlier test would still hold that test's context, so it is
        // cleared by reflection.
        Field first = FRNotification.class.getDeclaredField("sInstance");
        first.setAccessible(true);
        first.set(null, null);
        PushNotificationCenter.getInstance().setContext(game);

        long now = System.currentTimeMillis();
        // The quiet window starts at the current time of day and lasts two hours.
        PushNotificationCenter.setInvalidNotificationTimeInterval(timeOfDay(now), 2);
        // Sixty seconds from now falls inside the quiet window, so this becomes message 0 with its
        // trigger moved to the window's end.
        PushNotificationCenter.addLocalNotificationSinceTime(60, "energy full");
        // An empty weekday list gives a daily repeat at 20:00.
        PushNotificationCenter.addLocalNotificationAtNextTime("20:00:00", "daily", "");
        // Weekdays count from 0 for Sunday, so "1,3" gives two weekly alarms, Monday and
        // Wednesday, with ids 2 and 3; together with ids 0 and 1 that makes four alarms.
        PushNotificationCenter.addLocalNotificationAtNextTime("21:30:00", "weekly", "1,3");
        // The weekday conversion returns 0 for a non-number (see the last assertion of
        // timeUtilRules), and this message gets no alarm.
        PushNotificationCenter.addLocalNotificationAtNextTime("19:00:00", "no time", "x"); // not scheduled
        PushNotificationCenter.active();
        runStartedService();

        List<ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        assertEquals(4, alarms.size());
        for (ScheduledAlarm alarm : alarms) {
            // The notification_id extra is the only field in the saved intent that identifies
            // which message an alarm belongs to.
            Intent due = shadowOf(alarm.operation).getSavedIntent();
            int id = due.getIntExtra("notification_id", -1);
            long trigger = alarm.getTriggerAtMs();
            assertTrue(trigger > now);
            // Example: if now is 10:15:30.456, the window ends at 12:15:30.000; the window start
            // was formatted without milliseconds, hence the truncation to whole seconds.
            if (id == 0) {
                // Within the quiet window that starts now: moved to its end, two hours on.
                assertEquals(now / 1000 * 1000 + 2 * HOUR, trigger);
            } else if (id == 1) {
                // The first trigger is the next 20:00, at most a day away, and repeats daily.
                assertEquals(DAY, alarm.getIntervalMs());
                assertTrue(trigger <= now + DAY);
                assertEquals(20, at(trigger).get(Calendar.HOUR_OF_DAY));
            } else {
                // Ids follow the order of the weekday list, so id 2 is Monday and id 3 is
                // Wednesday.
                assertEquals(7 * DAY, alarm.getIntervalMs());
                assertTrue(trigger <= now + 7 * DAY);
                assertEquals(id == 2 ? Calendar.MONDAY : Calendar.WEDNESDAY, at(trigger).get(Calendar.DAY_OF_WEEK));
                assertEquals(21, at(trigger).get(Calendar.HOUR_OF_DAY));
            }
        }

        // The daily message comes due: a notification titled with the app's name opens the game.
        Intent dueDaily = null;
        for (ScheduledAlarm alarm : alarms) {
            Intent due = shadowOf(alarm.operation).getSavedIntent();
            if (due.getIntExtra("notification_id", -1) == 1) {
                dueDaily = due;
            }
        }
        // Starting the service with the alarm's saved intent acts as the alarm firing; startId 2
        // keeps it distinct from the first start.
        Robolectric.buildService(AlarmService.class, dueDaily).create().startCommand(0, 2);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted under a fixed tag with the message id as its id.
        Notification posted = shadowOf(manager).getNotification("pelvero_notification", 1);
        assertEquals(app.getString(R.string.app_name), posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("daily", posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Cocos2dxActivity.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());

        // While they are scheduled new messages are ignored; a stop cancels them all.
        PushNotificationCenter.addLocalNotificationSinceTime(60, "ignored");
        // The looper is idled so that any handling of the call has run before the counter is
        // checked.
        shadowOf(getMainLooper()).idle();
        // The counter still reads 4, so the call made while messages are scheduled assigned no id.
        assertEquals(4, PushNotificationCenter.notificationId);
        // The stop also goes through a started service, which has to run before the alarms are
        // gone.
        PushNotificationCenter.removeAllNotificationForLua();
        runStartedService();
        assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
        // Besides cancelling alarms, the stop clears the persisted notify flag and the stored
        // message texts.
        NotificationInfoUtil info = NotificationInfoUtil.shareNotificationInfoUtil(app);
        assertFalse(info.getNotifyFlag());
        assertNull(info.getMessage(1));
    }

    @Test
    public void timeUtilRules() throws Exception {
        // Quiet window 01:00 + 6 h: 03:00 moves to 07:00; 08:00 and 00:30 stay.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        long seven = format.parse("2026-03-10 07:00").getTime();
        assertEquals(seven, TimeUtil.getPlantTriggerTime(format.parse("2026-03-10 03:00").getTime(), "01:00:00", 6));
        long eight = format.parse("2026-03-10 08:00").getTime();
        // 08:00 lies after the window 01:00 to 07:00, and 00:30 lies before it, so both come back
        // unchanged.
        assertEquals(eight, TimeUtil.getPlantTriggerTime(eight, "01:00:00", 6));
        long half = format.parse("2026-03-10 00:30").getTime();
        assertEquals(half, TimeUtil.getPlantTriggerTime(half, "01:00:00", 6));

        // A time of day already past today is tomorrow's (or next week's); one still ahead is today's.
        long now = System.currentTimeMillis() / 1000 * 1000;
        // These strings lose milliseconds, and now is truncated to whole seconds to match; the
        // 1000 ms tolerance below absorbs a second ticking over during the test.
        String passed = timeOfDay(now - 60000);
        String ahead = timeOfDay(now + 60000);
        // A time one minute past today moves to tomorrow, DAY - 60000 ahead, or with the week type
        // to next week.
        assertEquals(DAY - 60000, TimeUtil.time2milliSecond(passed, NotificationConfig.IntervalTriggerType.kIntervalDay) - now, 1000);
        assertEquals(7 * DAY - 60000, TimeUtil.time2milliSecond(passed, NotificationConfig.IntervalTriggerType.kIntervalWeek) - now, 1000);
        assertEquals(60000, TimeUtil.time2milliSecond(ahead, NotificationConfig.IntervalTriggerType.kIntervalDay) - now, 1000);

        // Each week day (0 = Sunday) gives the next time on that day, within a week.
        for (int day = 0; day < 7; day++) {
            // Because the time of day has already passed today, even today's weekday resolves to
            // next week, still within seven days.
            long next = TimeUtil.weekDayToMilliSecond(passed, String.valueOf(day));
            assertTrue(next > now && next <= now + 7 * DAY);
            // Calendar numbers Sunday as 1, hence day + 1 for the 0-based weekday.
            assertEquals(day + 1, at(next).get(Calendar.DAY_OF_WEEK));
            assertEquals(passed, timeOfDay(next));
        }
        // A weekday that is not a number yields 0 instead of a time.
        assertEquals(0, TimeUtil.weekDayToMilliSecond(passed, "x"));
    }
}
