/*
 * The activity that shows the login screens. LoginView fills it, and later screens replace its
 * content. Pressing Back reports a cancelled login to the callback given to LoginManager.login.
 * Activity results are passed on so that third-party sign-ins started from here receive their
 * answers.
 */
package com.velrorex.oversea.sdk.module.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.velrorex.oversea.sdk.base.ResourceUtil;
import com.velrorex.oversea.sdk.callback.InitCallBack;
import com.velrorex.oversea.sdk.module.login.newLogin.LoginView;
import com.velrorex.oversea.sdk.module.login.newLogin.thirdLogin.ThirdLoginManager;

/**
 * Hosts the login screens (LoginView and the screens it swaps in). Back is a cancelled login;
 * activity results go to the third-party sign-ins.
 */
public class EMALoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The whole UI comes from LoginView. This activity sets no layout of its own.
        LoginView.getInstance().setLoginView(this, ResourceUtil.getInstance(this));
    }

    @Override
    public void onBackPressed() {
        // This is the callback stored by LoginManager.login. It is null if no login was started
        // that way, and then nothing is reported.
        InitCallBack callBack = LoginManager.getInstance().getmLoginCallBack();
        if (callBack != null) {
            // 20002 is the cancel code the game receives when the user leaves the login screens.
            callBack.didLoginFail(20002, "Login cancel");
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Third-party sign-in flows launch their own activities from here, so their results must
        // be forwarded.
        ThirdLoginManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
