/*
 * Drives a launch end to end under Robolectric: the manifest's launcher activity, a tap and a
 * granted storage request on the splash, then GYActivity. It then calls initSDK and reads the
 * reply to the game script from the recorded Lua bridge calls. A local PlatformServer is started
 * first and stopped in finally, and the init reply's cdns must point at its url.
 */
package com.pelvero;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.pelvero.usersystem.UserSystemBase;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import platform.PlatformServer;

/**
 * The README's start: the app launched as a device would, from the launcher through the splash
 * and its permission request to GYActivity, then the native layer's first call, initSDK.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsFromTheLauncherToTheGameAndInit() throws Exception {
        PlatformServer platform = TestSupport.startPlatform();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // The launch intent names the manifest's launcher activity, which is loaded by class
            // name, so the test follows whatever activity that is.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            System.out.println("[start] platform stand-in at " + platform.url() + ", launching " + launch.getComponent().getClassName());
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            // setup runs the activity through create, start, resume and visible.
            Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();

            // Moves the main looper's clock on two seconds so the splash's timed steps run.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
            System.out.println("[start] splash played; tapping to continue");
            splash.findViewById(R.id.loading_bg).performClick();
            shadowOf(getMainLooper()).idle();
            Intent ask = shadowOf(splash).getNextStartedActivityForResult().intent;
            String[] asked = ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            System.out.println("[start] granting " + String.join(", ", asked));
            // Granted before the result arrives, because the permission handling reads the
            // permissions' state rather than the result intent.
            shadowOf(app).grantPermissions(asked);
            shadowOf(splash).receiveResult(ask, Activity.RESULT_OK, new Intent());
            shadowOf(getMainLooper()).idle();

            Intent game = shadowOf(splash).getNextStartedActivity();
            assertEquals(GYActivity.class.getName(), game.getComponent().getClassName());
            System.out.println("[start] splash finished; starting " + game.getComponent().getClassName());
            Robolectric.buildActivity(GYActivity.class, game).setup();

            System.out.println("[start] native layer calls initSDK");
            // Counting first makes the reply the first call added after initSDK, whatever calls
            // the activities made earlier.
            int before = Cocos2dxLuaJavaBridge.calls().size();
            UserSystemBase.getInstance().initSDK();
            TestSupport.await(() -> Cocos2dxLuaJavaBridge.calls().size() > before);
            // Element 1 of a recorded call is a JSON string whose "msg" field is itself JSON text,
            // hence the two parses.
            JSONObject message = new JSONObject(Cocos2dxLuaJavaBridge.calls().get(before)[1]);
            JSONObject init = new JSONObject(message.getString("msg"));
            System.out.println("[start] the game script received: " + init);
            assertEquals(1016, init.getInt("type"));
            assertEquals(1, init.getInt("result"));
            // Checks that the cdns came from this run's server.
            assertTrue(init.getString("cdns").startsWith(platform.url()));
        } finally {
            platform.stop();
        }
    }
}
