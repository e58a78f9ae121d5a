package com.pelvero.usersystem;

import static com.pelvero.TestSupport.await;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.pelvero.GYPermissionActivity;
import com.pelvero.R;
import com.veltevio.utils.LanguageHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

/**
 * Job 6: GYActivity hands its lifecycle to the SDK and, on pause, to the engine. Its activity
 * results are in the purchase and share tests.
 */
@RunWith(RobolectricTestRunner.class)
public class GYActivityLifecycleTest {
    private NativeGame game;

    @Before
    public void setUp() throws Exception {
        Field texts = LanguageHelper.class.getDeclaredField("sResources");
        texts.setAccessible(true);
        texts.set(null, null); // as when a notification starts the game without the splash
        game = new NativeGame();
        game.init();
    }

    @After
    public void tearDown() {
        game.server.stop();
    }

    @Test
    public void lifecycleReachesTheSdk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(app.getString(R.string.permission_deny_title), LanguageHelper.getString("permission_deny_title"));

        // A granted camera request, answered to the agent's fragment, reaches the SDK.
        GYPermissionActivity.openCamera((type, granted, denied) -> { });
        shadowOf(getMainLooper()).idle();
        Intent ask = shadowOf(game.activity).getNextStartedActivityForResult().intent;
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(game.activity).receiveResult(ask, Activity.RESULT_OK, new Intent());
        await(() -> game.server.logs().stream().anyMatch(log -> log.get("tag").equals("EMA_SDK_AUTH")));
        // An interrupted request of the SDK's own code comes back with no results.
        game.activity.onRequestPermissionsResult(20003, new String[0], new int[0]);

        // Pausing hands over to the push center on the GL thread, whose native call has no library here.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            game.controller.pause();
            game.rest();
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString(), printed.toString().contains("nativePushNotification"));

        // A language chosen while in the background applies on resume.
        game.activity.getSharedPreferences("ema_language", Context.MODE_PRIVATE).edit().putString("language", "fr").commit();
        game.controller.resume();
        assertEquals("fr", game.activity.getResources().getConfiguration().getLocales().get(0).getLanguage());

        // A rotation keeps the engine activity, and so the bridge's initialised SDK.
        RuntimeEnvironment.setQualifiers("+land");
        assertSame(game.activity, game.controller.configurationChange().get());
        assertEquals("1", NativeGame.bridge().getExtraKey(1034));

        game.controller.pause().stop().destroy();
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }
}
