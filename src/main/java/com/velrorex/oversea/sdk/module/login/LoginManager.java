/*
 * The central login state of the SDK. It covers opening login, logout, account upgrade and
 * support, and it holds the bind info fetched from the server. It also schedules a repeating token
 * check on the main looper: the check is started after a login and stopped at logout. Event
 * callbacks go to the InitCallBack given to login, or to init's callback when none was given, and
 * are posted to the UI thread. The static post builds every signed request: client id, optional
 * account and token, extra pairs, timestamp and sign.
 */
package com.velrorex.oversea.sdk.module.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.velrorex.oversea.sdk.base.CheckUrl;
import com.velrorex.oversea.sdk.base.EMALog;
import com.velrorex.oversea.sdk.base.EMAUtil;
import com.velrorex.oversea.sdk.base.ThreadUtil;
import com.velrorex.oversea.sdk.base.http.HttpRequestor;
import com.velrorex.oversea.sdk.callback.BaseCallBack;
import com.velrorex.oversea.sdk.callback.InitCallBack;
import com.velrorex.oversea.sdk.config.SdkConfig;
import com.velrorex.oversea.sdk.module.init.InitManager;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Login, logout, the token check, account upgrade, the support page and the bind info. The game's
 * InitCallBack given to login (or else init's) hears the login events, on the UI thread.
 */
public class LoginManager {
    private static final LoginManager sInstance = new LoginManager();

    /**
     * Set by login. Read by the login activity, EMAUser.setLoginInfo and callBack().
     */
    private InitCallBack mLoginCallBack;
    private boolean openHtml;
    private boolean checkToken;
    /**
     * The check interval in seconds. Zero or less disables the check.
     */
    private int checkTime;
    /**
     * Created lazily on the main looper by stopCheckToken.
     */
    private Handler mHandler;
    /**
     * Set while the upgrade form is open. It lets endUpgrade send a failure only once and only for
     * a form that is actually open.
     */
    private boolean upgradePending;
    /**
     * These three are written by bindInfo on a worker thread and read from other threads, hence
     * volatile. Logout resets them.
     */
    private volatile boolean isBind;
    private volatile boolean isFetck;
    private volatile String email = "";

    /**
     * One Runnable instance so removeCallbacks can cancel a pending check.
     */
    private final Runnable tokenCheck = new Runnable() {
        @Override
        public void run() {
            checkTokenNow();
        }
    };

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return sInstance;
    }

    /** Opens the login screen; the callback hears how it ends. */
    public void login(Activity activity, InitCallBack callBack) {
        // The callback is stored before the activity starts so the login screens can report to it.
        mLoginCallBack = callBack;
        activity.startActivity(new Intent(activity, EMALoginActivity.class));
    }

    /**
     * Forgets the login at once (so a login right after starts clean), tells the server on a
     * worker, and reports didLogoutSuccess.
     */
    public void logout(Activity activity, final InitCallBack callBack) {
        // Stopped first so a pending check cannot fire against the login being removed.
        stopCheckToken();
        // The user is read before it is cleared, so the worker still has the account and token for
        // the logout request.
        final UserInfo user = EMAUser.getInstance().getUserLoginInfo(activity);
        EMAUser.getInstance().clearLoginInfo(activity);
        isBind = false;
        isFetck = false;
        email = "";
        // Without a stored token, no logout request is sent, but didLogoutSuccess is still
        // reported.
        if (user != null && user.getAccessToken() != null) {
            ThreadUtil.runInSubThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        EMALog.d("logout:" + post(CheckUrl.getLogoutUrl(), user));
                    } catch (Exception e) {
                        EMALog.w("logout:" + e.getLocalizedMessage());
                    }
                }
            });
        }
        ThreadUtil.runInUiThread(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.didLogoutSuccess();
                }
            }
        });
    }

    /**
     * Opens the upgrade form from init's activity. The game hears didUpgradeSuccess through
     * EMAUser.setUpgradeData, or didUpgradeFail when the form closes without it.
     */
    public void accountUpgrade(String server_id, String role_id, String role_name, String custom_data) {
        Activity act = InitManager.getInstance().getActivity();
        synchronized (this) {
            // Set before the form starts, so the form's finish() finds the upgrade pending.
            upgradePending = true;
        }
        act.startActivity(new Intent(act, EMAUpgradeActivity.class)
                .putExtra("server_id", server_id)
                .putExtra("role_id", role_id)
                .putExtra("role_name", role_name)
                .putExtra("custom_data", custom_data));
    }

    /** Reports the end of an upgrade: success always, a failure only for an open form. */
    void endUpgrade(final boolean success, final int code, final String msg) {
        synchronized (this) {
            // After a success has cleared the flag, the form's closing call returns here and sends
            // nothing.
            if (!success && !upgradePending) {
                return;
            }
            upgradePending = false;
        }
        final InitCallBack callBack = callBack();
        ThreadUtil.runInUiThread(new Runnable() {
            @Override
            public void run() {
                if (callBack == null) {
                    return;
                }
                if (success) {
                    callBack.didUpgradeSuccess();
                } else {
                    callBack.didUpgradeFail(code, msg);
                }
            }
        });
    }

    /** Opens the support page for the role, with the account. */
    public void support(Activity activity, String role_id, String level, String server_id, String login_id) {
        UserInfo user = EMAUser.getInstance().getUserLoginInfo(activity);
        // With no stored login the account parameter is empty. appendQueryParameter encodes each
        // value.
        Uri uri = Uri.parse(CheckUrl.getSupportUrl()).buildUpon()
                .appendQueryParameter("account", user == null ? "" : user.getAccount())
                .appendQueryParameter("role_id", role_id)
                .appendQueryParameter("level", level)
                .appendQueryParameter("server_id", server_id)
                .appendQueryParameter("login_id", login_id)
                .build();
        activity.startActivity(new Intent(activity, EMASupportActivity.class).putExtra("url", uri.toString()));
    }

    /** Asks the server whether the account has bound an email and fetched the reward of path_id (any, if empty). */
    public void bindInfo(final Activity activity, final String path_id, final BaseCallBack callBack) {
        final UserInfo user = EMAUser.getInstance().getUserLoginInfo(activity);
        // Checked on the caller's thread, so this failure reaches the callback synchronously.
        if (user == null || user.getAccessToken() == null) {
            callBack.didFail(100002, "Not logged in!");
            return;
        }
        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An empty path_id is sent as it is.
                    JSONObject reply = post(CheckUrl.getBindInfoUrl(), user, "path_id", path_id);
                    int code = reply.getInt("code");
                    if (code != 0) {
                        // Unlike logout, the callbacks here are called from the worker thread.
                        callBack.didFail(code, reply.optString("msg"));
                        return;
                    }
                    JSONObject data = reply.getJSONObject("data");
                    // The server sends 1 for true, and any other value or a missing key gives
                    // false.
                    isBind = data.optInt("is_bind") == 1;
                    isFetck = data.optInt("is_fetch") == 1;
                    email = data.optString("email");
                    callBack.didSuccess();
                } catch (Exception e) {
                    // Every exception, including a malformed reply, reports 100001.
                    callBack.didFail(100001, "bindInfo:" + e.getLocalizedMessage());
                }
            }
        });
    }

    public boolean getIsBind() {
        return isBind;
    }

    public boolean getIsFetck() {
        return isFetck;
    }

    public String getEmail() {
        return email;
    }

    public InitCallBack getmLoginCallBack() {
        return mLoginCallBack;
    }

    private InitCallBack callBack() {
        // Prefers login's callback. Before any login it falls back to the callback given to init.
        return mLoginCallBack != null ? mLoginCallBack : InitManager.getInstance().getInitCallBack();
    }

    /** The server's "login" switch (an HTML login page); kept, nothing reads it yet. */
    public void setOpenHtml(boolean openHtml) {
        this.openHtml = openHtml;
    }

    public void setCheckToken(boolean checkToken) {
        this.checkToken = checkToken;
    }

    public void setCheckTime(int seconds) {
        this.checkTime = seconds;
    }

    /** (Re)starts the token check: every checkTime seconds while logged in and enabled. */
    synchronized void startCheckToken() {
        stopCheckToken();
        // For example, checkTime 300 posts the check after 300000 ms. The long multiply keeps
        // large values from overflowing int.
        if (checkToken && checkTime > 0 && EMAUser.getInstance().isLogin()) {
            mHandler.postDelayed(tokenCheck, checkTime * 1000L);
        }
    }

    synchronized void stopCheckToken() {
        // This runs before every start, so startCheckToken always has a handler to post to.
        if (mHandler == null || mHandler.getLooper() != Looper.getMainLooper()) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        // Removing any pending check keeps at most one scheduled at a time.
        mHandler.removeCallbacks(tokenCheck);
    }

    /** One check: a refusal of the token still stored ends the login (didCheeckLogoutSuccess). */
    private void checkTokenNow() {
        final UserInfo user = EMAUser.getInstance().getUserLoginInfo(null);
        if (user == null || user.getAccessToken() == null) {
            return;
        }
        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {
                int code;
                try {
                    code = post(CheckUrl.getCheckTokenUrl(), user).getInt("code");
                } catch (Exception e) {
                    EMALog.w("checkToken:" + e.getLocalizedMessage());
                    // A failed request counts as acceptance, so the login is kept and the next
                    // check is scheduled.
                    code = 0;
                }
                // The stored login is read again after the request. If the user logged out or
                // logged in with another token meanwhile, this result is dropped and no new check
                // is scheduled from it.
                UserInfo now = EMAUser.getInstance().getUserLoginInfo(null);
                if (now == null || !TextUtils.equals(now.getAccessToken(), user.getAccessToken())) {
                    return;
                }
                if (code == 0) {
                    // Each accepted check schedules the next, so checks repeat every checkTime
                    // seconds.
                    startCheckToken();
                    return;
                }
                // Any non-zero code ends the login locally.
                EMAUser.getInstance().clearLoginInfo(null);
                final InitCallBack callBack = callBack();
                ThreadUtil.runInUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callBack != null) {
                            callBack.didCheeckLogoutSuccess();
                        }
                    }
                });
            }
        });
    }

    /**
     * POSTs client_id, the user's account and token (when a user is given), the extra key/value
     * pairs, timestamp and sign; returns the reply.
     */
    public static JSONObject post(String url, UserInfo user, String... pairs) throws Exception {
        String timestamp = EMAUtil.getTimestamp();
        // An empty timestamp aborts before sending, and callers turn the IOException into their
        // failure code.
        if (TextUtils.isEmpty(timestamp)) {
            throw new IOException("getTimestamp is null");
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("client_id", SdkConfig.getInstance().getClient_id());
        if (user != null) {
            map.put("account", user.getAccount());
            map.put("token", user.getAccessToken());
        }
        // Pairs are read two at a time, and a trailing key without a value is ignored. For
        // example, ("path_id", "x") gives i=0 → path_id=x. They are put after client_id, account
        // and token, so an extra pair with one of those names replaces it.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        map.put("timestamp", timestamp);
        // The sign covers every entry including timestamp, so it must be added last.
        map.put("sign", EMAUtil.getSign(map));
        return new JSONObject(new HttpRequestor().doPost(url, map));
    }
}
