package com.velrorex.oversea.sdk.base;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.velrorex.oversea.sdk.base.http.HttpRequestor;
import com.velrorex.oversea.sdk.callback.TranslationCallBack;
import com.velrorex.oversea.sdk.config.SdkConfig;

import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/** Small helpers of the SDK: debounce, server time, sign, device facts and a few intents. */
public class EMAUtil {
    private static long sLastCheck = 0;
    /** Server clock minus local clock, in seconds; null until the server has answered once. */
    private static volatile Long sOffset;
    /** The advertising id once read off the UI thread; null while unknown. */
    private static volatile String sDeviceId;

    /**
     * Its own 2-second debounce (separate from EMAManager.onCheck): false lets the call go ahead
     * and starts a new window, true blocks a call made within 2000 ms of the last accepted one.
     */
    public static synchronized boolean onCheck() {
        long now = System.currentTimeMillis();
        if (sLastCheck == 0 || now - sLastCheck > 2000) {
            sLastCheck = now;
            return false;
        }
        EMALog.i("EMAUtil onCheck: Do not click more than 2 seconds!");
        return true;
    }

    /**
     * The server's time in unix seconds, "" on failure. With fromServer the server is asked
     * again; on the UI thread the request runs on a worker and the estimate from the known offset
     * is returned ("" when none is known yet).
     */
    public static String getTimestamp(boolean fromServer) {
        if (!fromServer) {
            return getTimestamp();
        }
        if (isMainThread()) {
            fetchInBackground();
            return estimate();
        }
        return fetchTimestamp();
    }

    /** The server's time from the known offset; asks the server only when none is known. */
    public static String getTimestamp() {
        String estimate = estimate();
        if (!estimate.isEmpty()) {
            return estimate;
        }
        if (isMainThread()) {
            fetchInBackground();
            return "";
        }
        return fetchTimestamp();
    }

    /**
     * MD5 (lowercase hex) of the parameters but "sign", sorted by key, joined as key=value with
     * "&", followed by "&key=" and the client secret.
     */
    public static String getSign(Map<String, ?> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, ?> e : new TreeMap<String, Object>(params).entrySet()) {
            if (!"sign".equals(e.getKey())) {
                sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(String.valueOf(e.getValue()));
            }
        }
        sb.append("&key=").append(SdkConfig.getInstance().getSecret());
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** {"code":..,"msg":..} for the logs. */
    public static String getErrorMsg(int code, String msg) {
        try {
            return new JSONObject().put("code", code).put("msg", String.valueOf(msg)).toString();
        } catch (Exception e) {
            return "code:" + code + ", msg:" + msg;
        }
    }

    /** A JSON summary of the app and the device for the logs. */
    @SuppressWarnings("deprecation")
    public static String getLogMsg(Activity activity) {
        JSONObject o = new JSONObject();
        try {
            o.put("os", getOS()).put("device", getDeviceName()).put("device_id", sDeviceId == null ? "" : sDeviceId);
            if (activity != null) {
                String pkg = activity.getPackageName();
                PackageInfo info = activity.getPackageManager().getPackageInfo(pkg, PackageManager.GET_PERMISSIONS);
                o.put("package", pkg).put("version", info.versionName).put("version_code", info.versionCode);
                JSONObject permissions = new JSONObject();
                if (info.requestedPermissions != null) {
                    for (String p : info.requestedPermissions) {
                        permissions.put(p, activity.checkCallingOrSelfPermission(p) == PackageManager.PERMISSION_GRANTED);
                    }
                }
                o.put("permissions", permissions);
            }
        } catch (Exception e) {
            EMALog.w("getLogMsg:" + e.getLocalizedMessage());
        }
        return o.toString();
    }

    /**
     * The advertising id; "0" when it is unavailable or ad tracking is limited. Never asks Play
     * services on the UI thread: there it answers the id already known, or "0".
     */
    public static String getDEVICE_ID(Context context) {
        String known = sDeviceId;
        if (context == null || isMainThread()) {
            return known != null ? known : "0";
        }
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            String id = info == null ? null : info.getId();
            if (info.isLimitAdTrackingEnabled() || TextUtils.isEmpty(id) || id.matches("[0-]+")) {
                return "0";
            }
            sDeviceId = id;
            return id;
        } catch (Throwable e) {
            EMALog.w("getDEVICE_ID:" + e.getLocalizedMessage());
            return "0";
        }
    }

    /** The device's address as the server sees it; "" on failure. */
    public static String getClientIp() {
        try {
            JSONObject reply = new JSONObject(new HttpRequestor().doGet(CheckUrl.getClientIpUrl(), null));
            return reply.getInt("code") == 0 ? reply.getJSONObject("data").getString("ip") : "";
        } catch (Exception e) {
            EMALog.w("getClientIp:" + e.getLocalizedMessage());
            return "";
        }
    }

    /**
     * Translates content into target on a worker. didSuccess gets the server's data (text, lang),
     * didError the server's code, 100003 (no time), 100001 (timeout) or 10002; both on the UI thread.
     */
    public static void getTranslation(Activity activity, final String content, final String target, final TranslationCallBack callBack) {
        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {
                int code;
                String msg;
                JSONObject data = null;
                try {
                    String timestamp = getTimestamp();
                    if (timestamp.isEmpty()) {
                        code = 100003;
                        msg = "getTimestamp is null";
                    } else {
                        Map<String, String> params = new HashMap<>();
                        params.put("content", content);
                        params.put("target", target);
                        params.put("timestamp", timestamp);
                        params.put("sign", getSign(params));
                        JSONObject reply = new JSONObject(new HttpRequestor().doPost(CheckUrl.getTranslateUrl(), params));
                        code = reply.getInt("code");
                        msg = reply.optString("msg");
                        if (code == 0) {
                            data = reply.getJSONObject("data");
                            data.getString("text");
                            data.getString("lang");
                        }
                    }
                } catch (SocketTimeoutException e) {
                    code = 100001;
                    msg = e.getMessage();
                } catch (Exception e) {
                    code = 10002;
                    msg = e.getMessage();
                    data = null;
                }
                final int fCode = code;
                final String fMsg = msg;
                final JSONObject fData = data;
                ThreadUtil.runInUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callBack == null) {
                            return;
                        }
                        if (fCode == 0) {
                            callBack.didSuccess(fData);
                        } else {
                            callBack.didError(fCode, fMsg);
                        }
                    }
                });
            }
        });
    }

    /** Opens the app's store page: the Play Store app, else the web page. */
    public static void userRating(Activity activity) {
        if (activity == null) {
            return;
        }
        String pkg = activity.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg));
        }
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            EMALog.w("userRating:" + e.getLocalizedMessage());
        }
    }

    /** Battery level in percent from the sticky battery broadcast; -1 when unknown. */
    public static int getBatteryPct(Activity activity) {
        Intent battery = activity == null ? null : activity.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return -1;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        return level < 0 || scale <= 0 ? -1 : level * 100 / scale;
    }

    /** Starts the app again from its launch activity in a new task and finishes this one. */
    public static void restartApp(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent == null) {
            EMALog.w("restartApp: no launch intent");
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /** Puts the text on the clipboard (on the UI thread). */
    public static void copyString(final Activity activity, final String text) {
        if (activity == null) {
            return;
        }
        ThreadUtil.runInUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setPrimaryClip(ClipData.newPlainText("text", text));
            }
        });
    }

    /** Opens the page in the Facebook app, else in a browser; true when something was started. */
    public static boolean openFB(Activity activity, String url) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return false;
        }
        Intent[] intents = {
                new Intent(Intent.ACTION_VIEW, Uri.parse("fb://facewebmodal/f?href=" + url)),
                new Intent(Intent.ACTION_VIEW, Uri.parse(url))};
        for (Intent intent : intents) {
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intent);
                return true;
            }
        }
        return false;
    }

    public static String getOS() {
        return "Android " + Build.VERSION.RELEASE;
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    private static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    private static String estimate() {
        Long offset = sOffset;
        return offset == null ? "" : String.valueOf(System.currentTimeMillis() / 1000 + offset);
    }

    private static void fetchInBackground() {
        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {
                fetchTimestamp();
            }
        });
    }

    /** Asks the server for its time and keeps the offset; "" on failure. */
    private static String fetchTimestamp() {
        try {
            JSONObject reply = new JSONObject(new HttpRequestor().doGet(CheckUrl.getTimeUrl(), null));
            if (reply.getInt("code") != 0) {
                return "";
            }
            String timestamp = reply.getJSONObject("data").getString("timestamp");
            sOffset = Long.parseLong(timestamp) - System.currentTimeMillis() / 1000;
            return timestamp;
        } catch (Exception e) {
            EMALog.w("getTimestamp:" + e.getLocalizedMessage());
            return "";
        }
    }
}
