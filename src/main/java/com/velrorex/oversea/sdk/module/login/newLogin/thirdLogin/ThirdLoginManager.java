package com.velrorex.oversea.sdk.module.login.newLogin.thirdLogin;

import android.app.Activity;
import android.content.Context;

public class ThirdLoginManager {
    private static final ThirdLoginManager sInstance = new ThirdLoginManager();

    public static ThirdLoginManager getInstance() { return sInstance; }
    public void init(Context context) { }
    public void facebookLogin(Activity activity, LoginThirdCallback callback) { }
    public void googleLogin(Activity activity, LoginThirdCallback callback) { }
    public void twitterLogin(Activity activity, LoginThirdCallback callback) { }
}
