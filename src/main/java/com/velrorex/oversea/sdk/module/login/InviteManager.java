package com.velrorex.oversea.sdk.module.login;

import android.app.Activity;
import android.text.TextUtils;

import com.velrorex.oversea.sdk.base.CheckUrl;
import com.velrorex.oversea.sdk.base.EMALog;
import com.velrorex.oversea.sdk.base.ThreadUtil;
import com.velrorex.oversea.sdk.callback.InviteCodeCallBack;

import java.net.SocketTimeoutException;

import org.json.JSONObject;

/**
 * Invite codes of the logged-in account: get the role's own code, verify another player's code,
 * and exchange it for a gift. Each request runs on a worker; the callback hears the outcome on the
 * UI thread: its success method, or didError with the server's code, 100002 (not logged in),
 * 100001 (timeout) or -1 (other network failure).
 */
public class InviteManager {
    private static final InviteManager sInstance = new InviteManager();

    private static final int INVITE = 0;
    private static final int VERIFY = 1;
    private static final int EXCHANGE = 2;

    private InviteManager() {
    }

    public static InviteManager getInstance() {
        return sInstance;
    }

    /** The role's own invite code and how many players used it: didInviteCodeSuccess. */
    public void invite(Activity activity, String server_id, String role_id, InviteCodeCallBack callBack) {
        post(activity, CheckUrl.getInviteUrl(), INVITE, callBack, "role_id", role_id, "server_id", server_id);
    }

    /** Checks another player's invite code (recode) for the gift code: didVerifySuccess. */
    public void inviteVerify(Activity activity, String recode, String code, String server_id, String role_id, InviteCodeCallBack callBack) {
        post(activity, CheckUrl.getInviteVerifyUrl(), VERIFY, callBack,
                "role_id", role_id, "server_id", server_id, "recode", recode, "code", code);
    }

    /** Uses another player's invite code (recode) for the gift code: didExchangeSuccess. */
    public void inviteExchange(Activity activity, String recode, String code, String server_id, String role_id, InviteCodeCallBack callBack) {
        post(activity, CheckUrl.getInviteExchangeUrl(), EXCHANGE, callBack,
                "role_id", role_id, "server_id", server_id, "recode", recode, "code", code);
    }

    private void post(final Activity activity, final String url, final int kind, final InviteCodeCallBack callBack, final String... params) {
        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {
                int code;
                String msg;
                JSONObject data = null;
                UserInfo user = EMAUser.getInstance().getUserLoginInfo(activity);
                try {
                    if (user == null || TextUtils.isEmpty(user.getAccessToken())) {
                        code = 100002;
                        msg = "Not logged in!";
                    } else {
                        JSONObject reply = LoginManager.post(url, user, params);
                        EMALog.i("invite " + kind + ":" + reply);
                        code = reply.getInt("code");
                        msg = reply.optString("msg");
                        if (code == 0 && kind == INVITE) {
                            data = reply.getJSONObject("data");
                            data.getString("code");
                            data.getInt("count");
                        }
                    }
                } catch (SocketTimeoutException e) {
                    code = 100001;
                    msg = e.getMessage();
                } catch (Exception e) {
                    code = -1;
                    msg = e.getLocalizedMessage();
                }
                final int fCode = code;
                final String fMsg = msg;
                final JSONObject fData = data;
                ThreadUtil.runInUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (fCode != 0) {
                            callBack.didError(fCode, fMsg);
                        } else if (kind == INVITE) {
                            callBack.didInviteCodeSuccess(fData.optString("code"), fData.optInt("count"));
                        } else if (kind == VERIFY) {
                            callBack.didVerifySuccess();
                        } else {
                            callBack.didExchangeSuccess();
                        }
                    }
                });
            }
        });
    }
}
