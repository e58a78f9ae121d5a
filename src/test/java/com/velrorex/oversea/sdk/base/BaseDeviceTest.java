/*
 * Checks, through the EMAManager singleton, the device and server getters, the view and restart
 * intents, the exit dialog and the stored language. Each test gets a platform server from
 * TestSupport and a fresh activity. setUp initialises the SDK on that activity and waits for
 * RecordingInit to report, so every getter runs on an inited manager. Started intents are read
 * back from the activity's shadow in start order. handle() registers an app for one URI, which
 * lets a test choose which link form the manager can resolve.
 */
package com.velrorex.oversea.sdk.base;

import static com.pelvero.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;

import com.pelvero.TestSupport;
import com.velrorex.oversea.sdk.module.EMAManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import platform.PlatformServer;

/** Job 11: the device getters, the intents and the language, through EMAManager. */
@RunWith(RobolectricTestRunner.class)
public class BaseDeviceTest {
    /**
     * Started in setUp and stopped in tearDown; gettersAskTheServerAndTheDevice also stops it
     * partway through to check the offline answers.
     */
    private PlatformServer server;
    private Activity activity;
    /**
     * Taken once per test instance; setUp runs initSDK on it again with that test's activity.
     */
    private final EMAManager manager = EMAManager.getInstance();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startPlatform();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecordingInit callback = new RecordingInit();
        // The callback records a result only when registration succeeds or fails.
        manager.initSDK(activity, TestSupport.SECRET, 0, 1, callback);
        // A failure also sets result, so this only waits for an answer and does not check that
        // init succeeded.
        await(() -> callback.result != null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void gettersAskTheServerAndTheDevice() {
        // getTime answers in seconds, so it is compared with the local clock divided by 1000. A
        // reply 1 s away from the local clock passes; one 3 s away fails.
        long time = Long.parseLong(manager.getTime());
        assertTrue(Math.abs(time - System.currentTimeMillis() / 1000) <= 2);
        // Both values come from the platform server's answers. The client IP is the address the
        // server saw the request come from.
        assertEquals("127.0.0.1", manager.getClientIp());
        assertEquals(2001, manager.getOpId());

        // The advertising id is read on a worker (as the game does); on the UI thread only the
        // id already known is given, never a Play services call.
        AtomicReference<String> id = new AtomicReference<>();
        // getDeviceId runs on a worker, as the game calls it; id stays null until that call
        // returns.
        ThreadUtil.runInSubThread(() -> id.set(manager.getDeviceId()));
        await(() -> id.get() != null);
        // 36 characters of hex digits and dashes, the UUID text form.
        assertTrue(id.get().matches("[0-9a-f-]{36}"));
        // A second call, made on the test thread, must give the id the worker already obtained.
        assertEquals(id.get(), manager.getDeviceId());

        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        // Level 40 on a scale of 80 gives 40 * 100 / 80 = 50 percent. The broadcast is sticky, so
        // it stays available after it is sent.
        battery.putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 80);
        activity.sendStickyBroadcast(battery);
        assertEquals(50, manager.getBatteryPct());

        // Server down: the time stays an estimate from the known offset, the IP is "".
        server.stop();
        // With no server, getTime stays within 2 s of the answer it gave while the server was up.
        assertEquals(time, Long.parseLong(manager.getTime()), 2);
        assertEquals("", manager.getClientIp());
    }

    @Test
    public void intentsForStorePageFacebookRestartAndClipboard() {
        // copyString puts the text on the clipboard; item 0 of the primary clip reads it back.
        manager.copyString("invite-42");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // With nothing registered for the market: URI, userRating starts the https store page.
        // Once handle() makes the market: URI resolvable, the next call starts that form instead.
        manager.userRating();
        assertEquals("https://play.google.com/store/apps/details?id=com.pelvero", next().getDataString());
        handle("market://details?id=com.pelvero");
        manager.userRating();
        assertEquals("market://details?id=com.pelvero", next().getDataString());

        String page = "https://www.facebook.com/pelvero";
        assertFalse(manager.openFBUrl(page));
        assertNull(next());
        handle(page);
        assertTrue(manager.openFBUrl(page));
        assertEquals(page, next().getDataString());
        handle("fb://facewebmodal/f?href=" + page);
        assertTrue(manager.openFBUrl(page));
        assertEquals("fb://facewebmodal/f?href=" + page, next().getDataString());

        // restartApp starts GYPermissionActivity in a new task and finishes the current activity.
        manager.restartApp();
        Intent restart = next();
        assertEquals("com.pelvero.GYPermissionActivity", restart.getComponent().getClassName());
        // The flags are masked, so any other flags the manager sets do not affect the check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK,
                restart.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitDialogCancelKeepsTheGame() {
        // The positive button of the exit dialog is labelled Cancel; clicking it must dismiss the
        // dialog and leave the activity running.
        manager.exitGame(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit game", shadowOf(dialog).getTitle().toString());
        assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the dismissal posted to the main looper run before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void chosenLanguageIsKeptAndAppliedByTheLifecycleHooks() {
        Application app = RuntimeEnvironment.getApplication();
        // With no language chosen, getLanguage gives "en" and attachBaseContext returns the
        // context it was given.
        assertEquals("en", manager.getLanguage(activity));
        assertEquals(app, manager.attachBaseContext(app));

        manager.setLanguage(activity, "fr");
        // An empty language is ignored: "fr" stays stored and stays applied to both the activity's
        // and the application's resources.
        manager.setLanguage(activity, "");
        assertEquals("fr", manager.getLanguage(activity));
        assertEquals("fr", locale(activity).getLanguage());
        assertEquals("fr", locale(app).getLanguage());

        // Something else resets the locales; each hook puts the chosen one back.
        reset(activity);
        // Each hook is checked after its own reset, so a pass shows that this hook alone put "fr"
        // back.
        manager.onResume();
        assertEquals("fr", locale(activity).getLanguage());
        reset(app);
        manager.onConfigurationChanged(app, app.getResources().getConfiguration());
        assertEquals("fr", locale(app).getLanguage());
        reset(app);
        manager.onCreate(app);
        assertEquals("fr", locale(app).getLanguage());
        // Once a language is chosen, attachBaseContext returns a context whose locale is the
        // chosen one.
        assertEquals("fr", locale(manager.attachBaseContext(app.getBaseContext())).getLanguage());

        // A tag with a region applies the region too: "zh-TW" gives country TW.
        manager.setLanguage(activity, "zh-TW");
        assertEquals("TW", locale(activity).getCountry());
        // This only runs onPause; nothing is asserted after it.
        manager.onPause();
    }

    /**
     * Consumes the oldest started intent not yet read, or gives null when none is left.
     */
    private Intent next() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Registers an app for ACTION_VIEW on exactly this URI, so the package manager resolves that
     * intent.
     */
    private void handle(String uri) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.viewer";
        info.activityInfo.name = "Viewer";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
    }

    /**
     * Reads the configuration's deprecated primary locale field.
     */
    @SuppressWarnings("deprecation")
    private static Locale locale(Context context) {
        return context.getResources().getConfiguration().locale;
    }

    @SuppressWarnings("deprecation")
    private static void reset(Context context) {
        Configuration config = context.getResources().getConfiguration();
        config.setLocale(Locale.ENGLISH);
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }
}
