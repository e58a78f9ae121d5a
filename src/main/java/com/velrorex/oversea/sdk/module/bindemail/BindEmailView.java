package com.velrorex.oversea.sdk.module.bindemail;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.EditText;

import com.velrorex.oversea.sdk.base.CheckUrl;
import com.velrorex.oversea.sdk.base.EMALog;
import com.velrorex.oversea.sdk.base.ProgressUtil;
import com.velrorex.oversea.sdk.base.ResourceUtil;
import com.velrorex.oversea.sdk.base.ThreadUtil;
import com.velrorex.oversea.sdk.base.ToastHelper;
import com.velrorex.oversea.sdk.callback.BaseCallBack;
import com.velrorex.oversea.sdk.module.login.EMAUser;
import com.velrorex.oversea.sdk.module.login.LoginManager;
import com.velrorex.oversea.sdk.module.login.UserInfo;
import com.velrorex.oversea.sdk.module.login.newLogin.LoginNEO;

import java.net.SocketTimeoutException;

import org.json.JSONObject;

/**
 * The bind-email form (layout ema_bindemail) on EMABindEmailActivity: "get code" has the server mail
 * a code to the email, "bind" sends the email with that code. The callback set by
 * EMAManager.bindEmail hears didSuccess once bound, or didFail(code, msg) (shown as a toast too);
 * after a failure the form stays open for another try.
 */
public class BindEmailView {
    private static BindEmailView sInstance;
    private BaseCallBack mBaseCallBack;

    /** The answer of one bind request, on the UI thread. */
    interface Reply {
        void done(int code, String msg);
    }

    private BindEmailView() {
    }

    public static synchronized BindEmailView getInstance() {
        if (sInstance == null) {
            sInstance = new BindEmailView();
        }
        return sInstance;
    }

    public void setmBaseCallBack(BaseCallBack callBack) {
        mBaseCallBack = callBack;
    }

    /** Builds the form on act: email (bind_email), code (verify_code), bind_code, bind_ok, back_bind. */
    public void setBindView(final Activity act) {
        final ResourceUtil res = ResourceUtil.getInstance(act);
        act.setContentView(res.getLayoutId("ema_bindemail"));
        final EditText email = act.findViewById(res.getIdentifier("bind_email", "id"));
        final EditText code = act.findViewById(res.getIdentifier("verify_code", "id"));
        act.findViewById(res.getIdentifier("back_bind", "id")).setOnClickListener(v -> act.finish());
        act.findViewById(res.getIdentifier("bind_code", "id")).setOnClickListener(v -> {
            String mail = checkEmail(act, email);
            if (mail != null) {
                post(act, CheckUrl.getBindCodeUrl(), (c, msg) -> ToastHelper.toast(act, c == 0 ? res.getString("ema_bindcode") : msg), "email", mail);
            }
        });
        act.findViewById(res.getIdentifier("bind_ok", "id")).setOnClickListener(v -> {
            String mail = checkEmail(act, email);
            String verify = code.getText().toString().trim();
            if (mail != null && TextUtils.isEmpty(verify)) {
                ToastHelper.toast(act, res.getString("ema_code_null"));
            } else if (mail != null) {
                bind(act, mail, verify);
            }
        });
    }

    /** The email typed, or null after a toast when it is empty or no email. */
    private String checkEmail(Activity act, EditText field) {
        String mail = field.getText().toString().trim().replaceAll(" ", "");
        String error = TextUtils.isEmpty(mail) ? "ema_email_null" : LoginNEO.getInstance().isEmail(mail) ? null : "ema_not_email";
        if (error != null) {
            ToastHelper.toast(act, ResourceUtil.getInstance(act).getString(error));
        }
        return error == null ? mail : null;
    }

    private void bind(final Activity act, final String email, String code) {
        post(act, CheckUrl.getBindEmailUrl(), (c, msg) -> {
            if (c != 0) {
                ToastHelper.toast(act, msg);
                mBaseCallBack.didFail(c, msg);
                return;
            }
            ToastHelper.toast(act, ResourceUtil.getInstance(act).getString("ema_bindemailtext3") + email);
            act.finish();
            // LoginManager keeps the bind state only from bindInfo, so it is asked again before the
            // game hears of the bind (the game goes on to claimReward, which needs getIsBind). No
            // reward can be claimed before a bind, so the role does not matter here.
            LoginManager.getInstance().bindInfo(act, "", new BaseCallBack() {
                @Override
                public void didSuccess() {
                    ThreadUtil.runInUiThread(() -> mBaseCallBack.didSuccess());
                }

                @Override
                public void didFail(int code, String msg) {
                    didSuccess();
                }
            });
        }, "email", email, "code", code);
    }

    /**
     * POSTs the pairs as the logged-in account (LoginManager.post) on a worker thread with the
     * progress dialog up. Not logged in gives 100002, a timeout 100001, any other failure 10002.
     */
    static void post(final Activity act, final String url, final Reply reply, final String... pairs) {
        final UserInfo user = EMAUser.getInstance().getUserLoginInfo(act);
        if (user == null || user.getAccessToken() == null) {
            reply.done(100002, "Not logged in!");
            return;
        }
        ProgressUtil.getInstance().openProgressDialog(act);
        ThreadUtil.runInSubThread(() -> {
            int code;
            String msg;
            try {
                JSONObject result = LoginManager.post(url, user, pairs);
                code = result.getInt("code");
                msg = result.optString("msg");
            } catch (Exception e) {
                code = e instanceof SocketTimeoutException ? 100001 : 10002;
                msg = String.valueOf(e.getLocalizedMessage());
            }
            EMALog.i(url + " code:" + code + " msg:" + msg);
            ProgressUtil.getInstance().closeProgressDialog();
            final int c = code;
            final String m = msg;
            ThreadUtil.runInUiThread(() -> reply.done(c, m));
        });
    }
}
