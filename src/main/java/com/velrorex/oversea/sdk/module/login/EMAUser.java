package com.velrorex.oversea.sdk.module.login;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.velrorex.oversea.sdk.base.EMALog;
import com.velrorex.oversea.sdk.base.ThreadUtil;
import com.velrorex.oversea.sdk.callback.InitCallBack;
import com.velrorex.oversea.sdk.module.init.InitManager;
import com.velrorex.oversea.sdk.module.pay.OrderInfo;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in user, kept across starts in SharedPreferences (the "data" of the login reply), and
 * the order being paid (memory only). A null context means the activity that init was given.
 */
public class EMAUser {
    private static final String PREFS = "ema_user";
    private static final String KEY_LOGIN = "login_data";
    private static final EMAUser sInstance = new EMAUser();

    private volatile OrderInfo mOrderInfo;

    private EMAUser() {
    }

    public static EMAUser getInstance() {
        return sInstance;
    }

    private static SharedPreferences prefs(Context context) {
        if (context == null) {
            context = InitManager.getInstance().getActivity();
        }
        return context == null ? null : context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static JSONObject loginData(Context context) {
        SharedPreferences sp = prefs(context);
        String data = sp == null ? null : sp.getString(KEY_LOGIN, null);
        try {
            return data == null ? null : new JSONObject(data);
        } catch (JSONException e) {
            return null;
        }
    }

    public boolean isLogin() {
        UserInfo user = getUserLoginInfo(null);
        return user != null && user.getAccessToken() != null;
    }

    /** The stored login, or null when logged out. */
    public UserInfo getUserLoginInfo(Context context) {
        JSONObject data = loginData(context);
        return data == null ? null : new UserInfo(data);
    }

    /**
     * Stores the "data" of a successful login reply, tells the game (didLoginSuccess on the UI
     * thread) and starts the token check.
     */
    public void setLoginInfo(Activity activity, String result) {
        try {
            JSONObject data = new JSONObject(result).getJSONObject("data");
            prefs(activity).edit().putString(KEY_LOGIN, data.toString()).commit();
            final UserInfo user = new UserInfo(data);
            final InitCallBack callBack = LoginManager.getInstance().getmLoginCallBack();
            ThreadUtil.runInUiThread(new Runnable() {
                @Override
                public void run() {
                    if (callBack != null) {
                        callBack.didLoginSuccess(user);
                    }
                }
            });
            LoginManager.getInstance().startCheckToken();
        } catch (JSONException e) {
            EMALog.w("setLoginInfo:" + e.getLocalizedMessage());
        }
    }

    /** Forgets the login (logout, or a token the server no longer accepts). */
    public void clearLoginInfo(Context context) {
        SharedPreferences sp = prefs(context);
        if (sp != null) {
            sp.edit().remove(KEY_LOGIN).commit();
        }
    }

    /** Keeps the order of a create-order reply's "data"; a reply that can't be read keeps none. */
    public void setOrderInfo(String data) {
        try {
            mOrderInfo = new OrderInfo(data);
        } catch (JSONException e) {
            EMALog.w("setOrderInfo:" + e.getLocalizedMessage());
            mOrderInfo = null;
        }
    }

    /** The order being paid, or null. */
    public OrderInfo getUserOrderInfo() {
        return mOrderInfo;
    }

    public void clearOrderInfo() {
        mOrderInfo = null;
    }

    /**
     * An upgrade reply (code 0, or 149 when already upgraded): the account is now an email
     * account. Its data replaces the stored fields, then the game hears didUpgradeSuccess.
     */
    public void setUpgradeData(String result) {
        try {
            JSONObject reply = new JSONObject(result);
            int code = reply.getInt("code");
            if (code != 0 && code != 149) {
                return;
            }
            JSONObject data = reply.optJSONObject("data");
            JSONObject stored = loginData(null);
            if (stored != null && data != null) {
                for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    stored.put(key, data.get(key));
                }
                prefs(null).edit().putString(KEY_LOGIN, stored.toString()).commit();
            }
            LoginManager.getInstance().endUpgrade(true, code, reply.optString("msg"));
        } catch (JSONException e) {
            EMALog.w("setUpgradeData:" + e.getLocalizedMessage());
        }
    }
}
