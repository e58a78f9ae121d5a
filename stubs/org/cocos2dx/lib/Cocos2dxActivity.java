// Stand-in for the cocos2d-x engine's activity (the engine itself, GL renderer and native core, is not rebuilt).
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cocos2dxHelper.init(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The engine tells its push interface that the game went to the background.
        if (Cocos2dxHelper.sPushInterface != null) {
            Cocos2dxHelper.sPushInterface.switchToBackstage();
        }
    }

    public void runOnGLThread(Runnable runnable) {
        Cocos2dxGLSurfaceView.getInstance().queueEvent(runnable);
    }
}
