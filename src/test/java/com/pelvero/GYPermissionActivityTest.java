/*
 * Tests GYPermissionActivity with Robolectric shadows playing the system. Granted permissions are
 * set on the shadow application, and rationale answers on the shadow package manager. The system
 * permission screen appears as a started-for-result intent, and its answer is fed back with
 * receiveResult. The helpers read what the activity started, answer it, and click the latest alert
 * dialog, each idling the main looper so posted work has run before the test looks. The first two
 * tests cover the splash with storage granted and refused; the third covers the static camera and
 * audio requests made from the engine activity.
 */
package com.pelvero;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Animation;

import com.pelvero.gypermission.gyapi.Action;
import com.pelvero.gypermission.gyentity.PermissionParam;
import com.veltevio.utils.LanguageHelper;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The splash's permission flow and the engine's camera / audio requests, through JunhaiAgentPermission. */
@RunWith(RobolectricTestRunner.class)
public class GYPermissionActivityTest {
    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * The intent extra under which a request lists the permissions asked, in order.
     */
    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";

    private final Application app = RuntimeEnvironment.getApplication();

    /** The next activity started for a result (the system's permission screen, the settings page), or null. */
    private static Intent nextForResult(Activity activity) {
        // Idled first so requests posted to the main looper have been started.
        shadowOf(getMainLooper()).idle();
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            // Entries with a negative request code are consumed and skipped; the first with a code
            // of 0 or more is returned.
            if (started.requestCode >= 0) {
                return started.intent;
            }
        }
        return null;
    }

    /** Answers a started-for-result screen as the system does; the agent reads the permissions' state. */
    private static void answer(Activity activity, Intent request) {
        // RESULT_OK with an empty intent: the outcome is decided by the grants and rationale flags
        // set beforehand, not by this result.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent());
        shadowOf(getMainLooper()).idle();
    }

    private static String gameStarted(Activity activity) {
        Intent started;
        while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
            // Starts without a component are passed over; the first explicit start names the
            // activity, and null means there is none.
            if (started.getComponent() != null) {
                return started.getComponent().getClassName();
            }
        }
        return null;
    }

    private void rationale(String permission, boolean show) {
        // true means refused but may be asked again; false with the permission not granted means
        // refused for good, which is how the tests reach the settings dialog.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, show);
    }

    private static String click(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message is read before the click, which may dismiss the dialog.
        String message = shadowOf(dialog).getMessage().toString();
        dialog.getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
        return message;
    }

    @Test
    public void withStorageGrantedTheLogosPlayThenTheGameStarts() {
        // Granted before the activity is built, so the splash never asks.
        shadowOf(app).grantPermissions(READ, WRITE);
        ActivityController<GYPermissionActivity> controller =
                Robolectric.buildActivity(GYPermissionActivity.class).create().start().resume();
        GYPermissionActivity splash = controller.get();
        Animation logoGy = splash.findViewById(R.id.logo_gy).getAnimation();
        assertNotNull(splash.findViewById(R.id.logo_neo).getAnimation());
        assertFalse(logoGy.hasEnded());
        assertNull(gameStarted(splash));

        controller.visible(); // drawn frames run the animations
        // Two seconds of drawn frames end the logo animations; the splash then starts GYActivity,
        // finishes, and keeps the tap background hidden.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(logoGy.hasEnded());
        assertEquals(GYActivity.class.getName(), gameStarted(splash));
        assertTrue(splash.isFinishing());
        assertEquals(View.INVISIBLE, splash.findViewById(R.id.loading_bg).getVisibility());
        assertNull(nextForResult(splash));
    }

    @Test
    public void withoutStorageATapAsksAndRefusalsShowTheDialogs() {
        // setup includes visible, so the logos play; with storage missing, the splash then shows
        // the tap background and waits instead of asking.
        GYPermissionActivity splash = Robolectric.buildActivity(GYPermissionActivity.class).setup().get();
        View tapBg = splash.findViewById(R.id.loading_bg);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, tapBg.getVisibility());
        assertNull(nextForResult(splash));

        tapBg.performClick();
        Intent request = nextForResult(splash);
        // Both storage permissions go in one request, read first.
        assertArrayEquals(new String[]{READ, WRITE}, request.getStringArrayExtra(NAMES));

        // Refused, but may be asked again: the denied dialog lists each text; cancel keeps the
        // splash waiting, a tap asks again and resume on the dialog asks once more.
        rationale(READ, true);
        rationale(WRITE, true);
        answer(splash, request);
        // The negative button on the denied dialog starts nothing and leaves the splash open.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertNull(gameStarted(splash));
        assertFalse(splash.isFinishing());
        tapBg.performClick();
        answer(splash, nextForResult(splash));
        String message = click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(message, message.startsWith(app.getString(R.string.permission_deny_content)));
        assertTrue(message, message.contains(app.getString(R.string.permission_read_memory)));
        assertTrue(message, message.contains(app.getString(R.string.permission_write_memory)));
        request = nextForResult(splash);
        assertArrayEquals(new String[]{READ, WRITE}, request.getStringArrayExtra(NAMES));

        // Write allowed, read refused for good: the settings dialog; resume opens the settings page.
        shadowOf(app).grantPermissions(WRITE);
        rationale(READ, false);
        answer(splash, request);
        message = click(DialogInterface.BUTTON_POSITIVE);
        // Only the permission refused for good is listed, so the write text is absent.
        assertTrue(message, message.startsWith(app.getString(R.string.permission_deny_content_necessary)));
        assertFalse(message, message.contains(app.getString(R.string.permission_write_memory)));
        Intent settings = nextForResult(splash);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings page is opened for this app's own package.
        assertEquals("package:com.pelvero", settings.getDataString());
        assertNull(gameStarted(splash));

        // Back from the settings page with read still refused: nothing starts. Allowed later,
        // a tap starts the game.
        shadowOf(splash).receiveResult(settings, Activity.RESULT_CANCELED, null);
        shadowOf(getMainLooper()).idle();
        assertNull(gameStarted(splash));
        shadowOf(app).grantPermissions(READ);
        // With both granted, a tap starts the game directly, with no new request.
        tapBg.performClick();
        assertEquals(GYActivity.class.getName(), gameStarted(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void cameraAndAudioAreAskedFromTheEngineActivity() {
        // The requests are asked from this engine activity, so their started intents and dialogs
        // are looked for on it.
        Cocos2dxActivity engine = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
        // Initialised so LanguageHelper.getString returns the resource texts instead of the keys.
        LanguageHelper.initFromJava(engine);
        final List<String> results = new ArrayList<>();
        // Records each outcome as its type, then the granted and denied permission names.
        Action record = new Action() {
            @Override
            public void onAction(int type, List<PermissionParam> granted, List<PermissionParam> denied) {
                results.add(type + " " + names(granted) + " " + names(denied));
            }
        };

        GYPermissionActivity.openCamera(record);
        Intent request = nextForResult(engine);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.getStringArrayExtra(NAMES));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        answer(engine, request);
        // The whole list is compared, so exactly one outcome has arrived.
        assertEquals("[0 [android.permission.CAMERA] []]", results.toString());

        // Audio is not necessary: refused for good it still gets the denied dialog; cancel ends.
        GYPermissionActivity.openAudio(record);
        request = nextForResult(engine);
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, request.getStringArrayExtra(NAMES));
        answer(engine, request);
        // Cancel ends the request with the refusal reported to the Action instead of leaving it
        // pending.
        String message = click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(message, message.startsWith(app.getString(R.string.permission_deny_content)));
        assertTrue(message, message.contains(app.getString(R.string.permission_audio_record)));
        assertEquals("1 [] [android.permission.RECORD_AUDIO]", results.get(1));

        // Already granted: ends at once, nothing is asked.
        GYPermissionActivity.openCamera(record);
        // The outcome is reported without any request, so nextForResult finds nothing.
        assertEquals("0 [android.permission.CAMERA] []", results.get(2));
        assertNull(nextForResult(engine));
    }

    private static List<String> names(List<PermissionParam> params) {
        // Keeps the params' order, which the string comparisons above depend on.
        List<String> names = new ArrayList<>();
        for (PermissionParam param : params) {
            names.add(param.getPermission());
        }
        return names;
    }
}
