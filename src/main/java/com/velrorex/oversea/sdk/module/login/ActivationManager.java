package com.velrorex.oversea.sdk.module.login;

import android.app.Activity;
import android.text.TextUtils;

import com.velrorex.oversea.sdk.base.CheckUrl;
import com.velrorex.oversea.sdk.base.EMALog;

import java.net.SocketTimeoutException;

import org.json.JSONObject;

/**
 * Gift codes: the logged-in account redeems a code for a role on a server.
 */
public class ActivationManager {
    private static final ActivationManager sInstance = new ActivationManager();

    private ActivationManager() {
    }

    public static ActivationManager getInstance() {
        return sInstance;
    }

    /**
     * Redeems the code and returns the server's code (0 = redeemed; 6 = unknown or used code), or
     * 100002 when no one is logged in. It blocks on the request, so call it on a worker thread;
     * the game gets the value as it is (the "result" of its 1002 reply).
     */
    public int giftCode(Activity activity, String code, String serverId, String roleId) {
        UserInfo user = EMAUser.getInstance().getUserLoginInfo(activity);
        if (user == null || TextUtils.isEmpty(user.getAccessToken())) {
            return 100002;
        }
        try {
            JSONObject reply = LoginManager.post(CheckUrl.getGiftCodeUrl(), user,
                    "code", code, "server_id", serverId, "role_id", roleId);
            EMALog.i("giftCode:" + reply);
            return reply.getInt("code");
        } catch (SocketTimeoutException e) {
            // Network failures get codes of their own: 100001 for a timeout (as elsewhere in the
            // SDK), -1 for anything else (no connection, an unreadable reply).
            EMALog.w("giftCode timeout:" + e.getMessage());
            return 100001;
        } catch (Exception e) {
            EMALog.w("giftCode:" + e.getLocalizedMessage());
            return -1;
        }
    }
}
