package com.pelvero.usersystem;

import android.app.Activity;

import org.json.JSONObject;

/**
 * What the native layer calls. The activity that creates the instance sets mActivity, and the
 * native layer reaches that instance through getInstance().
 */
public abstract class UserSystemBase {
    private static UserSystemBase sInstance;

    protected Activity mActivity;

    protected UserSystemBase() {
        sInstance = this;
    }

    public static UserSystemBase getInstance() {
        return sInstance;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public abstract void initSDK();

    public abstract void login();

    public abstract void logout();

    public abstract void purchase(JSONObject params);

    public abstract void extraAPI(int flag, String msg);

    public abstract String getExtraKey(int flag);

    public abstract String getChannelId();

    public abstract boolean hasUserCenter();

    public abstract void openUserCenter();
}
