/*
 * Each lifecycle callback runs the engine superclass step first and then the EMAManager step.
 * onDestroy is the exception: the SDK step runs before the activity is torn down.
 */
package com.pelvero;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelvero.notification.PushNotificationCenter;
import com.pelvero.usersystem.UserSystemImpl;
import com.velrorex.oversea.sdk.module.EMAManager;
import com.veltevio.utils.LanguageHelper;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * The game's main activity. It gives the notification center its context, creates the bridge
 * that the native layer calls, and hands its lifecycle to the SDK.
 */
public class GYActivity extends Cocos2dxActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // The context EMAManager returns, not newBase, becomes the activity's base, so later
        // resource lookups go through the SDK's wrapper.
        super.attachBaseContext(EMAManager.getInstance().attachBaseContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LanguageHelper.initFromJava(this); // a notification can start the game without the splash
        PushNotificationCenter.getInstance().setContext(this);
        // The center gets its context first, so it already has one when the engine reaches it
        // through the push interface.
        Cocos2dxHelper.setPushInterface(PushNotificationCenter.getInstance());
        // A new UserSystemImpl is made on each onCreate, so a recreated activity binds a fresh one
        // to itself.
        new UserSystemImpl().setActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EMAManager.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        EMAManager.getInstance().onPause();
    }

    @Override
    protected void onDestroy() {
        // The SDK shuts down first, while the activity is still whole.
        EMAManager.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        EMAManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * JunhaiAgentPermission's request fragment forwards its results here too, so the SDK also sees
     * the game's own permission requests.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EMAManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
