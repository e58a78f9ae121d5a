/*
 * Covers the remote log switches and local push scheduling reached through EMAManager, after setUp
 * has initialised the SDK against a fresh platform server. The log test sets the two switches in
 * Collections step by step and then checks which tags the server recorded. The push test saves
 * push rows, starts PollingService by hand from the intent EMAManager started, and lets wall-clock
 * time pass while idling the main looper until notifications appear. Notifications are cancelled
 * between phases, so each later count sees only newly posted ones.
 */
package com.velrorex.oversea.sdk.base;

import static com.pelvero.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.pelvero.TestSupport;
import com.velrorex.oversea.sdk.base.log.Collections;
import com.velrorex.oversea.sdk.base.push.PollingService;
import com.velrorex.oversea.sdk.module.EMAManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import platform.PlatformServer;

/** Job 10: the remote log and the local pushes, as the game reaches them through EMAManager. */
@RunWith(RobolectricTestRunner.class)
public class BaseLogPushTest {
    private PlatformServer server;
    private Activity activity;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startPlatform();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecordingInit callback = new RecordingInit();
        EMAManager.getInstance().initSDK(activity, TestSupport.SECRET, 0, 1, callback);
        await(() -> callback.result != null);
        notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void logsReachTheServerOnlyWhenTheSwitchesAllow() {
        Collections.getInstance().setOpenLog(false);
        Collections.getInstance().setOpenCoreLog(false);
        // Both switches are closed, so this entry must never reach the server.
        EMAManager.getInstance().logReport("LOG_OFF", "a");
        Collections.getInstance().setOpenCoreLog(true);
        // With only the core switch open, a logReport entry is still held back.
        EMAManager.getInstance().logReport("LOG_NOT_CORE", "b");
        // A permission result produces the EMA_SDK_AUTH entry that the await below waits for,
        // together with LOG_ON.
        EMAManager.getInstance().onRequestPermissionsResult(1, new String[0], new int[0]);
        Collections.getInstance().setOpenLog(true);
        EMAManager.getInstance().logReport("LOG_ON", "c");
        // Entries are sent asynchronously, so the test waits for both tags before checking
        // anything.
        await(() -> tags().contains("LOG_ON") && tags().contains("EMA_SDK_AUTH"));

        // This is checked after LOG_ON has arrived, so entries sent while the switches were closed
        // would have had time to show up.
        assertTrue(!tags().contains("LOG_OFF") && !tags().contains("LOG_NOT_CORE"));
        Map<String, String> log = server.logs().stream().filter(l -> l.get("tag").equals("LOG_ON")).findFirst().get();
        assertEquals("c", log.get("msg"));
        // Each entry carries the ids from the init answer, a numeric timestamp, and non-empty
        // device and client ids.
        assertEquals("2001", log.get("op_id"));
        assertEquals("1001", log.get("game_id"));
        assertTrue(log.get("timestamp").matches("\\d+"));
        assertTrue(!log.get("device_id").equals("0") && !log.get("client_id").isEmpty());
        Map<String, String> auth = server.logs().stream().filter(l -> l.get("tag").equals("EMA_SDK_AUTH")).findFirst().get();
        assertTrue(auth.get("msg").contains("\"package\":\"com.pelvero\""));
    }

    @Test
    public void pollingServicePostsDuePushesAndRepeats() throws Exception {
        EMAManager manager = EMAManager.getInstance();
        // Clears rows left from earlier runs, so only pushes 7 and 8 are scheduled.
        manager.deletPushData(activity);
        manager.savePushData(7, "Open app", "Come back", 1, 1, 1, "");
        // Push 8 differs from 7 in its numeric arguments and carries a URL; the timing each one
        // gets is read off from what is posted below.
        manager.savePushData(8, "Event", "See the event", 2, 0, 2, "https://company.example/event");
        manager.startService();
        // The last started service is taken because other services may have been started before
        // this one.
        List<Intent> all = shadowOf(activity.getApplication()).getAllStartedServices();
        Intent started = all.get(all.size() - 1);
        assertEquals(PollingService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records startService, so the service is built and given its start
        // command here.
        ServiceController<PollingService> service = Robolectric.buildService(PollingService.class, started).create().startCommand(0, 1);
        // Right after the start, nothing is due yet.
        assertNull(shadowOf(notifications).getNotification(7));

        // Due after 1 s: opens the app.
        runUntil(() -> shadowOf(notifications).getNotification(7) != null);
        Notification open = shadowOf(notifications).getNotification(7);
        assertEquals("Open app", open.extras.getString(Notification.EXTRA_TITLE));
        // Push 7 has no URL, so its content intent opens GYPermissionActivity.
        assertEquals("com.pelvero.GYPermissionActivity", shadowOf(open.contentIntent).getSavedIntent().getComponent().getClassName());
        // Cancelled so that the later count of 2 needs push 7 to be posted a second time along
        // with push 8.
        notifications.cancel(7);

        // 7 comes once more (repeat 1), 8 once, opening its URL.
        runUntil(() -> shadowOf(notifications).size() == 2);
        Notification event = shadowOf(notifications).getNotification(8);
        assertEquals("https://company.example/event", shadowOf(event.contentIntent).getSavedIntent().getDataString());
        notifications.cancelAll();

        // Nothing more: 7 and 8 are used up, 9 was cleared before it was due.
        manager.savePushData(9, "Cleared", "never shown", 1, 0, 1, "");
        manager.deletPushData(activity);
        // Waits 2.5 s of wall-clock time with nothing posted.
        long end = System.currentTimeMillis() + 2500;
        runUntil(() -> System.currentTimeMillis() > end);
        assertEquals(0, shadowOf(notifications).size());

        manager.closeService();
        // closeService must stop the same component that startService started.
        assertEquals(started.getComponent(), shadowOf(activity.getApplication()).getNextStoppedService().getComponent());
        service.destroy();
    }

    /** Lets real time pass (the pushes are due by the wall clock) while running the main looper. */
    private static void runUntil(BooleanSupplier condition) throws InterruptedException {
        // Stops after 10 s. Each round moves the looper clock forward 100 ms and sleeps 50 ms so
        // that wall-clock time also passes.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /**
     * The tag of every log the server has recorded so far, in the order the server keeps them.
     */
    private List<String> tags() {
        return server.logs().stream().map(l -> l.get("tag")).collect(Collectors.toList());
    }
}
