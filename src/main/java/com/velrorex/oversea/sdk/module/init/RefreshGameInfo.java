/*
 * Asks the platform again for the game's status and maintenance time, off the UI thread, and
 * stores both in SdkConfig before telling the caller on the UI thread. The request carries the op
 * id, game id and app version. Either both values are stored or neither is, and the outcome
 * reaches the callback once.
 */
package com.velrorex.oversea.sdk.module.init;

import android.app.Activity;

import com.velrorex.oversea.sdk.base.CheckUrl;
import com.velrorex.oversea.sdk.base.EMALog;
import com.velrorex.oversea.sdk.base.ResourceUtil;
import com.velrorex.oversea.sdk.base.ThreadUtil;
import com.velrorex.oversea.sdk.base.http.HttpRequestor;
import com.velrorex.oversea.sdk.callback.BaseCallBack;
import com.velrorex.oversea.sdk.config.SdkConfig;

import java.net.SocketTimeoutException;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Asks the platform again for the game's status and maintenance time (after init, e.g. during a
 * maintenance) and stores them in SdkConfig, where getStatus and getMaintainTime read them.
 */
public class RefreshGameInfo {
    /**
     * The one shared instance, created when the class loads.
     */
    private static final RefreshGameInfo sInstance = new RefreshGameInfo();

    private RefreshGameInfo() {
    }

    public static RefreshGameInfo getInstance() {
        return sInstance;
    }

    /**
     * Requests on a worker; on the UI thread the callback hears didSuccess once the values are
     * stored, or didFail with the server's code, 100001 (timeout) or -1 (other failure).
     */
    public void refresh(final Activity activity, final BaseCallBack callBack) {
        // doGet blocks, so the request and the parsing run on a worker thread.
        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {
                int code;
                String msg;
                try {
                    HashMap<String, String> params = new HashMap<>();
                    // The ids are numbers and are turned into strings by concatenation with an
                    // empty string.
                    params.put("op_id", "" + ResourceUtil.getOpId(activity));
                    params.put("game_id", "" + ResourceUtil.getGameId(activity));
                    params.put("version", InitManager.getInstance().getAppVersion());
                    String result = new HttpRequestor().doGet(CheckUrl.getRefreshUrl(), params);
                    EMALog.i("refreshGameInfo:" + result);
                    JSONObject reply = new JSONObject(result);
                    code = reply.getInt("code");
                    msg = reply.optString("msg");
                    // Only code 0 carries data; any other code is passed through to didFail with
                    // the server's msg.
                    if (code == 0) {
                        JSONObject data = reply.getJSONObject("data");
                        String status = data.getString("status");
                        // Both fields are read before either is stored. If a code-0 reply lacks
                        // status or maintain_time, the JSONException turns code into -1 and
                        // SdkConfig is left untouched.
                        long maintainTime = data.getLong("maintain_time");
                        SdkConfig.getInstance().setStatus(status);
                        SdkConfig.getInstance().setMaintainTime(maintainTime);
                    }
                } catch (SocketTimeoutException e) {
                    // A timeout has its own code, 100001. Any other failure, such as no connection
                    // or an unreadable body, falls to the next catch as -1.
                    code = 100001;
                    msg = e.getMessage();
                } catch (Exception e) {
                    code = -1;
                    msg = e.getLocalizedMessage();
                }
                // Copies into final locals so the UI-thread Runnable can capture them.
                final int fCode = code;
                final String fMsg = msg;
                // The callback always runs on the UI thread, whether the request succeeded or
                // failed.
                ThreadUtil.runInUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (fCode == 0) {
                            callBack.didSuccess();
                        } else {
                            callBack.didFail(fCode, fMsg);
                        }
                    }
                });
            }
        });
    }
}
