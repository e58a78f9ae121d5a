/*
 * A singleton holds two volatile switches that setOpenLog and setOpenCoreLog can flip from any
 * thread. Each saveLog call reads the switches once to decide whether to send. When it sends, it
 * hands the work to a worker thread, so the caller does not wait on the network. On that thread it
 * builds a signed form and posts it. A failed send is only logged as a warning and is not reported
 * to the caller.
 */
package com.velrorex.oversea.sdk.base.log;

import android.content.Context;

import com.velrorex.oversea.sdk.base.CheckUrl;
import com.velrorex.oversea.sdk.base.EMALog;
import com.velrorex.oversea.sdk.base.EMAUtil;
import com.velrorex.oversea.sdk.base.ResourceUtil;
import com.velrorex.oversea.sdk.base.ThreadUtil;
import com.velrorex.oversea.sdk.base.http.HttpRequestor;
import com.velrorex.oversea.sdk.config.SdkConfig;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The SDK's remote log. Both switches start off; init's client_log turns them on. With the log
 * switch every entry goes to the platform, with the core switch only the core tags; otherwise an
 * entry is only written to the debug log.
 */
public class Collections {
    private static final Collections sInstance = new Collections();
    /**
     * Tags that are sent while only the core switch is on; matching is exact and case-sensitive.
     */
    private static final Set<String> CORE_TAGS = new HashSet<>(Arrays.asList(
            "EMA_SDK_INIT", "EMA_SDK_INIT_SUCCESS", "EMA_SDK_AUTH", "EMA_SDK_NO_GOOGLE", "EMA_SDK_RECHARGE"));

    private volatile boolean openLog = false;
    private volatile boolean openCoreLog = false;

    public static Collections getInstance() {
        return sInstance;
    }

    public void saveLog(final Context context, final String tag, final String msg) {
        EMALog.d("saveLog " + tag + ":" + msg);
        // Example: with openLog false and openCoreLog true, the tag "EMA_SDK_AUTH" is posted,
        // while "EMA_SDK_PAY" returns here after the debug line.
        if (!openLog && !(openCoreLog && CORE_TAGS.contains(tag))) {
            return;
        }
        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> params = new HashMap<>();
                    // These values are read on the worker thread when it runs, not when saveLog is
                    // called.
                    params.put("op_id", "" + ResourceUtil.getOpId(context));
                    params.put("game_id", "" + ResourceUtil.getGameId(context));
                    String clientId = SdkConfig.getInstance().getClient_id();
                    // A null client_id is sent as an empty value.
                    params.put("client_id", clientId == null ? "" : clientId);
                    params.put("tag", String.valueOf(tag));
                    params.put("msg", String.valueOf(msg));
                    params.put("device_id", EMAUtil.getDEVICE_ID(context));
                    params.put("timestamp", EMAUtil.getTimestamp());
                    // getSign sees the map as it is at this point, so a field put after this line
                    // is left out of what it signs.
                    params.put("sign", EMAUtil.getSign(params));
                    new HttpRequestor().doPost(CheckUrl.getLogUrl(), params);
                } catch (Exception e) {
                    EMALog.w("saveLog failed:" + e.getLocalizedMessage());
                }
            }
        });
    }

    public void setOpenCoreLog(boolean open) {
        openCoreLog = open;
    }

    public void setOpenLog(boolean open) {
        openLog = open;
    }
}
