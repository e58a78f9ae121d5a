/*
 * The application wraps its base context through EMAManager, as GYActivity does for the activity,
 * so the two go through the same SDK handling.
 */
package com.pelvero;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.velrorex.openadsdk.OpenAdSdk;
import com.velrorex.oversea.sdk.module.EMAManager;

/** Hands the application's start, base context and configuration changes to the SDK; starts Adjust. */
public class GYApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(EMAManager.getInstance().attachBaseContext(base));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EMAManager.getInstance().onCreate(this);
        // This runs after EMAManager.onCreate and once per process, as OpenAdSdk.init asks. It
        // reads the Adjust app token from the string resource adjusttoken.
        OpenAdSdk.getInstance().init(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        EMAManager.getInstance().onConfigurationChanged(this, newConfig);
    }
}
