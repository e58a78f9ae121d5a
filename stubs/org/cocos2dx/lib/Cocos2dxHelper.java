// Stand-in for the cocos2d-x engine's helper: the engine state that the project's Java code reads.
package org.cocos2dx.lib;

import android.app.Activity;

import java.io.File;

public class Cocos2dxHelper {
    public static String sPackageName;
    public static String sMainAcvityPath;
    static Cocos2dxPushInterface sPushInterface;
    private static Activity sActivity;

    /**
     * Only records these; the real init also sets up audio and native paths.
     */
    static void init(Activity activity) {
        sActivity = activity;
        sPackageName = activity.getPackageName();
        sMainAcvityPath = activity.getClass().getName();
    }

    public static void setPushInterface(Cocos2dxPushInterface pushInterface) {
        sPushInterface = pushInterface;
    }

    public static Activity getActivity() {
        return sActivity;
    }

    public static String getAbsolutePathOnExternalStorage() {
        File dir = sActivity.getExternalFilesDir(null);
        return dir.getAbsolutePath() + "/";
    }
}
