package com.pelvero.usersystem;

import static com.pelvero.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * Job 6: GYActivity hands its lifecycle to the SDK and, on pause, to the engine. Its activity
 * results are in the purchase and share tests.
 */
@RunWith(RobolectricTestRunner.class)
public class GYActivityLifecycleTest {
    private NativeGame game;

    @Before
    public void setUp() throws Exception {
        game = new NativeGame();
        game.init();
    }

    @After
    public void tearDown() {
        game.server.stop();
    }

    @Test
    public void lifecycleReachesTheSdk() throws Exception {
        game.activity.onRequestPermissionsResult(7, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        await(() -> game.server.logs().stream().anyMatch(log -> log.get("tag").equals("EMA_SDK_AUTH")));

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

        game.controller.pause().stop().destroy();
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }
}
