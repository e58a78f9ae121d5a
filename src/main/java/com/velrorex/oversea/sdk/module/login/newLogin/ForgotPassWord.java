/*
 * Runs the forgot-password flow inside the login activity by swapping its content view. A valid
 * email is POSTed without a user on a worker while a progress dialog shows. A success switches to
 * the done screen showing that email, and a server refusal or network failure shows a toast. Both
 * screens have a back control that rebuilds the email login screen through LoginNEO.
 */
package com.velrorex.oversea.sdk.module.login.newLogin;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velrorex.oversea.sdk.base.CheckUrl;
import com.velrorex.oversea.sdk.base.EMALog;
import com.velrorex.oversea.sdk.base.NEOChangeLanguage;
import com.velrorex.oversea.sdk.base.ProgressUtil;
import com.velrorex.oversea.sdk.base.ResourceUtil;
import com.velrorex.oversea.sdk.base.ThreadUtil;
import com.velrorex.oversea.sdk.base.ToastHelper;
import com.velrorex.oversea.sdk.module.login.LoginManager;

import org.json.JSONObject;

/**
 * The forgot-password screen on the login activity: an email gets a reset mail, then the done
 * screen shows where it went. Both screens go back to the email login.
 */
public class ForgotPassWord {
    private static final ForgotPassWord sInstance = new ForgotPassWord();

    private ForgotPassWord() {
    }

    public static ForgotPassWord getInstance() {
        return sInstance;
    }

    public void forgotPassWord(final Activity act, final ResourceUtil res) {
        // The language is applied before the layout is inflated, so the texts use the chosen
        // language.
        NEOChangeLanguage.switchLanguage(act);
        // This replaces the login activity's current content; the activity itself stays open.
        act.setContentView(res.getLayoutId("ema_forgot"));
        final EditText emailText = act.findViewById(res.getIdentifier("forgotemail", "id"));
        backToLogin(act, res, "back_forgot");
        act.findViewById(res.getIdentifier("forgot_send", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = emailText.getText().toString().trim().replaceAll(" ", "");
                if (TextUtils.isEmpty(email)) {
                    ToastHelper.toast(act, res.getString("ema_email_null"));
                } else if (!LoginNEO.getInstance().isEmail(email)) {
                    ToastHelper.toast(act, res.getString("ema_not_email"));
                } else {
                    send(act, res, email);
                }
            }
        });
    }

    private void send(final Activity act, final ResourceUtil res, final String email) {
        // The dialog is opened before the worker starts and is closed after either outcome.
        ProgressUtil.getInstance().openProgressDialog(act);
        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null user means only client_id, email, timestamp and sign are sent.
                    final JSONObject reply = LoginManager.post(CheckUrl.getForgotUrl(), null, "email", email);
                    // On a non-zero code the server's msg is shown and the form stays, so the user
                    // can retry.
                    if (reply.getInt("code") != 0) {
                        ToastHelper.toast(act, reply.optString("msg"));
                    } else {
                        // showDone changes views, so it is posted to the UI thread.
                        ThreadUtil.runInUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showDone(act, res, email);
                            }
                        });
                    }
                } catch (Exception e) {
                    EMALog.w("forgotPassWord:" + e.getLocalizedMessage());
                    // Every exception, such as a timeout or an unreadable reply, gets the same
                    // network toast.
                    ToastHelper.toast(act, res.getString("ema_unNetwork"));
                }
                ProgressUtil.getInstance().closeProgressDialog(act);
            }
        });
    }

    private void showDone(Activity act, ResourceUtil res, String email) {
        act.setContentView(res.getLayoutId("ema_forgot_ok"));
        ((TextView) act.findViewById(res.getIdentifier("forgotok_email", "id"))).setText(email);
        backToLogin(act, res, "back_forgot_ok");
    }

    private void backToLogin(final Activity act, final ResourceUtil res, String id) {
        act.findViewById(res.getIdentifier(id, "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilds the email login screen on the same activity.
                LoginNEO.getInstance().setLoginNEO(act, res);
            }
        });
    }
}
