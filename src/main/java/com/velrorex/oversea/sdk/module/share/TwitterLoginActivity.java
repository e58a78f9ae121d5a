/*
 * Shows a bottom-sheet Twitter login dialog when a share starts without a session, then resumes
 * that share. The activity exists only to host the dialog. onCreate builds and shows it,
 * onActivityResult forwards the login flow's result to the button, and dismissing the dialog
 * finishes the activity. The image path, text and hashtags arrive as intent extras from
 * EMAShareManager.shareForTwitter and are passed back to it after a successful login.
 */
package com.velrorex.oversea.sdk.module.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.velrorex.oversea.sdk.base.EMALog;
import com.velrorex.oversea.sdk.base.NEOChangeLanguage;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

public class TwitterLoginActivity extends Activity {

    private Dialog dialog;
    private View contentView;
    private TwitterLoginButton loginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        show(this.getWindow().getDecorView());
    }

    public void show(View view) {

        // The style, layout and button id are looked up by name at run time, so they must exist in
        // the app's resources under these names.
        this.dialog = new Dialog(this, this.getResources().getIdentifier("ActionSheetDialogStyle", "style", this.getPackageName()));
        this.contentView = LayoutInflater.from(this).inflate(this.getResources().getIdentifier("ema_share_layout", "layout", this.getPackageName()), null);
        loginButton = this.contentView.findViewById(this.getResources().getIdentifier("ema_twwitter_login_button", "id", this.getPackageName()));
        loginButton.setCallback(new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                // The login saved the session, so the tweet is composed from the extras as with a
                // session; then the share is reported and the dialog closes, finishing the activity.
                EMAShareManager.getInstance().shareForTwitter(TwitterLoginActivity.this, getIntent().getStringExtra("imagePath"), getIntent().getStringExtra("text"), getIntent().getStringExtra("hashtags"));
                EMAShareManager.getInstance().getShareCallBack().didSuccess();
                dialog.dismiss();
            }

            @Override
            public void failure(TwitterException exception) {
                // The dialog is dismissed before the listener is told, so the activity finishes on
                // failure too.
                dialog.dismiss();
                EMALog.d(exception.getLocalizedMessage() + " , " + exception.getMessage());
                EMAShareManager.getInstance().getShareCallBack().didError("Twwitter Login failure:" + exception.getMessage());
            }
        });
        this.dialog.setContentView(this.contentView);
        Window window = this.dialog.getWindow();
        // A y of 20 raises the dialog 20 pixels above the bottom edge.
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.y = 20;
        window.setAttributes(layoutParams);
        this.dialog.show();
        // Any dismissal, whether from the login callbacks or by the user, finishes this activity.
        this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // The login button needs this result to finish logging in and call success or failure;
            // exceptions here are only printed.
            loginButton.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including when the login flow returns to this activity.
        NEOChangeLanguage.switchLanguage(this);
    }
}
