/*
 * Connects the game's native layer to the EMAOverseasSDK account and payment service, an ad
 * library and some device queries, and sends every result back as a JSON string through
 * UserSystemCallback.nativeCallback. initSDK must run first: it takes the SDK singleton, starts a
 * thread that gathers device stats, and registers with settings read from the manifest metadata.
 * The single InitCallBack passed at registration later reports init, login, account upgrade and
 * logout. It also sets _isInited and enInitResult, which gate login and the 1033/1034 queries.
 * extraAPI dispatches asynchronous requests by integer flag, with arguments in a JSON msg; most
 * replies carry a "type" equal to that flag. getExtraKey answers synchronous queries as strings.
 */
package com.pelvero.usersystem;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import com.adjust.sdk.Adjust;
import com.velrorex.openadsdk.AdMob.AdMobCallBack;
import com.velrorex.openadsdk.AdMob.AdMobImpl;
import com.velrorex.openadsdk.OpenAdSdk;
import com.velrorex.oversea.sdk.EMAOverseasSDK;
import com.velrorex.oversea.sdk.callback.BaseCallBack;
import com.velrorex.oversea.sdk.callback.ConnectServersCallBack;
import com.velrorex.oversea.sdk.callback.EMAShareCallBack;
import com.velrorex.oversea.sdk.callback.FetchMyServersCallBack;
import com.velrorex.oversea.sdk.callback.FetchNewServersCallBack;
import com.velrorex.oversea.sdk.callback.FetchServersCallBack;
import com.velrorex.oversea.sdk.callback.InitCallBack;
import com.velrorex.oversea.sdk.callback.InviteCodeCallBack;
import com.velrorex.oversea.sdk.callback.PayCallBack;
import com.velrorex.oversea.sdk.callback.ProductListCallBack;
import com.velrorex.oversea.sdk.callback.TranslationCallBack;
import com.velrorex.oversea.sdk.module.login.UserInfo;
import com.veltevio.utils.UnzipUtil;
import com.veltevio.utils.UtilsHelper;
import com.pelvero.LogUtil;
import com.pelvero.deviceInfo.DeviceInfo;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * mActivity and getActivity() are not declared here, so they come from UserSystemBase; nearly
 * every SDK call needs that activity to be set before it runs.
 */
public class UserSystemImpl extends UserSystemBase{
    /**
     * Becomes true only in didRegisterSDKSuccess and nothing here sets it back, so login() does
     * nothing until registration has succeeded once.
     */
    private boolean _isInited = false; // EMA_SDK 成功的获取到回调信息
    /**
     * Cache for the SDK device id; it stays null until the background fetch started by getDeviceId
     * has finished.
     */
    private String deviceId = null;
    /**
     * Lazy cache for the Adjust ad id; if Adjust.getAdid() returns null it stays null, so the
     * lookup is tried again on the next query.
     */
    private String adjustId = null;
    /**
     * Last value read from sdk.getTime() on a worker thread; the same string is also sent to
     * native as the "time" field of a type 1040 event.
     */
    private String serverTime = null;
    /**
     * cpuNum, cpu_ghz and totalMemory are written by the thread started in initAdNeedInfo; until
     * that thread finishes, case 1014 copies their null values into the event parameters.
     */
    private String cpuNum = null;
    private String cpu_ghz = null;
    private String totalMemory = null;
    /**
     * Registration state: -1 means pending (set at the start of initEMASDK), 1 means success and 0
     * means failure; getExtraKey(1034) returns it as a string, and getEMASDKInfo returns data only
     * when it is 1.
     */
    private int enInitResult = -1;

    /**
     * Three ad slots keyed by the "index" field of flags 1032 (create) and 1031 (show); a new 1032
     * request for the same index replaces the object held in that slot.
     */
    private AdMobImpl ad1 = null;
    private AdMobImpl ad2 = null;
    private AdMobImpl ad3 = null;


    /**
     * EMAOverseasSDK singleton, set only by initSDK; every other method dereferences it, so they
     * depend on initSDK having run first.
     */
    private EMAOverseasSDK  sdk;

    /**
     * sdk is assigned before initEMASDK because registration and its callbacks use it;
     * initAdNeedInfo only starts a thread and returns at once, so registration is not delayed by
     * the device probes.
     */
    @Override
    public void initSDK() {
        sdk = EMAOverseasSDK.getInstance();
        initAdNeedInfo();
        this.initEMASDK();
    }

    @Override
    public void login() {
        // Calls made before registration succeeds are dropped without any callback, so native gets
        // no login event for them; a successful login arrives later through didLoginSuccess with
        // kActionLogin.
        if (_isInited) {
            sdk.login();
        }
    }

    @Override
    public void logout() {
        // Unlike login this has no _isInited check; the logout result comes back through
        // didLogoutSuccess in the registration callback, not from this call.
        sdk.logout();
    }

    /**
     * The first call, and any call made while deviceId is still null, starts another fetch thread
     * and returns "" at once; once a thread has stored the id, later calls return the cached
     * value, so callers of key 1019 must accept an empty first answer.
     */
    private String getDeviceId() {
        if (this.deviceId == null) {
            runInSubThread(new Runnable(){
                @Override
                public void run() {
                    deviceId = sdk.getDeviceId();
                }
            });
            return "";
        } else
            return deviceId;
    }

    /**
     * Returns whatever Adjust reports and caches it only once it is non-null, so an early call may
     * return null, which getExtraKey passes on as key 1024's result.
     */
    private String getAdjustId() {
        if (adjustId == null) {
            adjustId = Adjust.getAdid();
        }
        return adjustId;
    }

    /**
     * Works asynchronously: sdk.getTime() runs on a fresh thread, and the result goes to native as
     * {"type":1040,"time":...}; used by flag 1040 and also fired alongside the 1039 refresh.
     */
    private void getSdkServerTime() {
        runInSubThread(new Runnable() {
            @Override
            public void run() {
                serverTime = sdk.getTime();
                JSONObject retObject;
                String ret = "";
                try {
                    retObject = new JSONObject();
                    retObject.put("type", 1040);
                    retObject.put("time", serverTime);
                    ret = retObject.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even when building the JSON failed, in which case native receives the empty
                // string instead of an object.
                UserSystemCallback.getInstance().nativeCallback(UserSystemConfig.USAction.kActionExtraApi, ret);
            }
        });
    }

    /**
     * Each probe result is turned into a string with String.valueOf; all three are assigned on the
     * worker thread, and nothing waits for them.
     */
    private void initAdNeedInfo() {
        runInSubThread(new Runnable() {
            @Override
            public void run() {
                cpuNum = String.valueOf(DeviceInfo.getNumberOfCPUCores());
                cpu_ghz = String.valueOf(DeviceInfo.getCPUMaxFreqKHz());
                totalMemory = String.valueOf(DeviceInfo.getTotalMemory());
            }
        });
    }

    /**
     * Pull version of the type 1016 payload that didRegisterSDKSuccess pushes, served through
     * getExtraKey(1033); while registration is pending or has failed it returns "{}" without
     * touching the SDK.
     */
    private String getEMASDKInfo() {
        if (enInitResult != 1) return "{}";

        String ret = "{}";
        try {
            // The app version code string must parse as an int; only JSONException is caught
            // below, so a non-numeric value would propagate to the caller.
            int version = Integer.parseInt(UtilsHelper.getAppVersionCode());
            JSONObject retObject = new JSONObject();
            retObject.put("cdns", sdk.getCdn());
            retObject.put("resVersion", sdk.getResourceVersion());
            retObject.put("status", sdk.getStatus());
            retObject.put("type", 1016);
            retObject.put("result", 1);
            // isReview is always 0 and lastVersion is the installed app's own version code, the
            // same values the init success callback sends.
            retObject.put("isReview", 0);
            retObject.put("lastVersion", version);
            retObject.put("noticeURL",sdk.getNoticeUrl());
            retObject.put("sdkVersion",sdk.getVersion());
            ret = retObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Registers with the SDK using two manifest metadata values, and installs the one callback
     * object through which init, login, upgrade and logout events reach native for the rest of the
     * session.
     */
    private void initEMASDK() {
        // Reset first so a getExtraKey(1034) during a repeated registration reports pending rather
        // than the previous result.
        enInitResult = -1;
        // 获取真实App版本号
        int version = Integer.parseInt(UtilsHelper.getAppVersionCode());

        LogUtil.showLog("~~~~~~~~~~~~~EN_INIT_SDK");
        LogUtil.showLog(mActivity.toString());
        // 从清单文件中获取认证需要的参数
        int en_test = 0;
        String en_client_secret = "";
        try {
            ApplicationInfo appInfo = mActivity.getPackageManager().getApplicationInfo(
                    mActivity.getPackageName(), PackageManager.GET_META_DATA);
            en_test = appInfo.metaData.getInt("EN_TEST");
            en_client_secret = appInfo.metaData.getString("EN_CLIENT_SECRET");
        } catch (PackageManager.NameNotFoundException e) {
        }
        // sdk初始化
        sdk.registerSDK(mActivity, en_client_secret, en_test, version, new InitCallBack() {
            @Override
            public void didRegisterSDKSuccess() {
                // Both flags are set before the payload is built, so a getExtraKey(1033) or (1034)
                // made once this event arrives already sees success.
                _isInited = true;
                enInitResult = 1;
                LogUtil.showLog("init success");
                String ret = "";
                try {
                    JSONObject json = new JSONObject();
                    json.put("cdns", sdk.getCdn());
                    json.put("resVersion", sdk.getResourceVersion());
                    json.put("status", sdk.getStatus());
                    json.put("type", 1016);
                    json.put("result", 1);
                    json.put("isReview", 0);
                    json.put("lastVersion", version);
                    json.put("noticeURL",sdk.getNoticeUrl());
                    json.put("sdkVersion",sdk.getVersion());
                    ret = json.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                UserSystemCallback.getInstance().nativeCallback(UserSystemConfig.USAction.kActionExtraApi, ret);
            }

            @Override
            public void didRegisterSDKFail(int code, String error) {
                // Failure leaves _isInited as it was and sends only {"type":1016,"result":0}; the
                // error code and message are only logged, not forwarded.
                enInitResult = 0;
                LogUtil.showLog("init failed" + error);
                String ret = "";
                try {
                    JSONObject json = new JSONObject();
                    json.put("type", 1016);
                    json.put("result", 0);
                    ret = json.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                UserSystemCallback.getInstance().nativeCallback(UserSystemConfig.USAction.kActionExtraApi, ret);
            }

            // Re-reads the manifest metadata on every login and merges five values with the user's
            // type, access token and account into one kActionLogin payload; if the lookup or JSON
            // building throws, native receives "{}" instead.
            @Override
            public void didLoginSuccess(UserInfo userInfo) {
                // 登录成功后拿到userInfo  
                // 获得我们需要的EMA_GAME_ID，EMA_OP_ID，CHANNEL
                String returnStr = "{}";
                try {
                    ApplicationInfo appInfo = mActivity.getPackageManager().getApplicationInfo(
                            mActivity.getPackageName(), PackageManager.GET_META_DATA);
                    // 获取对应字段的值
                    int EMAgameId = appInfo.metaData.getInt("EMA_GAME_ID");
                    int EMAOPId = appInfo.metaData.getInt("EMA_OP_ID");
                    int mchannel = appInfo.metaData.getInt("CHANNEL");
                    String clientid = appInfo.metaData.getString("CLIENT_ID");
                    String envi = appInfo.metaData.getString("EMA_WHICH_ENVI");
                    JSONObject jsObj = new JSONObject();
                    jsObj.put("us_type", "neoen");
                    jsObj.put("typeDesc", userInfo.getType());
                    jsObj.put("tokenKey", userInfo.getAccessToken());
                    jsObj.put("uid", userInfo.getAccount());
                    jsObj.put("EMA_GAME_ID", EMAgameId);
                    jsObj.put("EMA_OP_ID", EMAOPId);
                    jsObj.put("CHANNEL", mchannel);
                    jsObj.put("CLIENT_ID", clientid);
                    jsObj.put("EMA_WHICH_ENVI", envi);
                    returnStr = jsObj.toString();

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (PackageManager.NameNotFoundException e) {

                }

                UserSystemCallback.getInstance().nativeCallback(UserSystemConfig.USAction.kActionLogin, returnStr);
            }

            @Override
            public void didLoginFail(int code, String error) {
                // 登录操作失败
            }

            // Both upgrade callbacks answer the flag 1000 request (sdk.accountUpgrade) with type
            // 1000 and result 1 or 0; the failure code and text are not forwarded.
            @Override
            public void didUpgradeSuccess() {
            //用户信息升级成功
                String ret = "{}";
                try {
                    JSONObject json = new JSONObject();
                    json.put("type", 1000);
                    json.put("result", 1);
                    ret = json.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                UserSystemCallback.getInstance().nativeCallback(UserSystemConfig.USAction.kActionExtraApi, ret);
            }

            @Override
            public void didUpgradeFail(int i, String s) {
                String ret = "{}";
                try {
                    JSONObject json = new JSONObject();
                    json.put("type", 1000);
                    json.put("result", 0);
                    ret = json.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                UserSystemCallback.getInstance().nativeCallback(UserSystemConfig.USAction.kActionExtraApi, ret);
            }

            // Both logout paths send kActionLogout with an empty payload, so native gets the same
            // event whether the user logged out or the account closure request went through.
            @Override
            public void didLogoutSuccess() {
                // 登出成功 游戏需回到登出界面
                UserSystemCallback.getInstance().nativeCallback(UserSystemConfig.USAction.kActionLogout, "");
            }

            @Override
            public void didCheeckLogoutSuccess() {
                // 账户请求注销成功 游戏需回到登出界面
                UserSystemCallback.getInstance().nativeCallback(UserSystemConfig.USAction.kActionLogout, "");
            }
        });
    }

    /**
     * Expects msg like {"index":2,"id":"...","customData":{...}}; any missing key throws
     * JSONException, which is logged and no event is sent. Load results come back as type 1032
     * (result 1 or 0 plus error), and show results come back as type 1031, where result 1 means
     * reward earned, 2 means closed and 0 means failed to show.
     */
    private void initAdMobImpl(String msg) {
        try{
            JSONObject json = new JSONObject(msg);
            // index and customData are captured by every callback below, so each event echoes the
            // slot number and lets native match replies from several ads loading at once.
            int index = json.getInt("index");
            String adType = json.getString("id");
            JSONObject customData = json.getJSONObject("customData");

            AdMobImpl adMob =new AdMobImpl(mActivity, adType, customData.toString(),
                    new AdMobImpl.AdCallBack() {
                        @Override
                        public void onAdLoaded() {
                            LogUtil.LOGD("广告加载成功，后面可以打开此广告了%d", index);
                            JSONObject json = new JSONObject();
                            try {
                                json.put("type", 1032);
                                json.put("index", index);
                                json.put("result", 1);
                                // customData is sent back as a JSON string, not a nested object,
                                // so native must parse it again.
                                json.put("customData", customData.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            UserSystemCallback.getInstance().nativeCallback(UserSystemConfig.USAction.kActionExtraApi, json.toString());
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            LogUtil.LOGD("广告%d加载失败，需要重新加载广告:%d", index,errorCode);
                            JSONObject json = new JSONObject();
                            try {
                                json.put("type", 1032);
                                json.put("index", index);
                                json.put("result", 0);
                                // The error code from the ad library goes into the "error" field;
                                // result 0 here means the load failed, and native must send a new
                                // 1032 request to reload.
                                json.put("error", errorCode);
                                json.put("customData", customData.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            UserSystemCallback.getInstance().nativeCallback(UserSystemConfig.USAction.kActionExtraApi, json.toString());
                        }
                    },
                    new AdMobCallBack() {
                        @Override
                        public void onUserEarnedAd() {
                            // Fired when the user has watched the ad far enough to earn the
                            // reward; result 1 is the signal on which native grants it.
                            LogUtil.LOGD("用户看完广告%d，此时可以发奖励:", index);
                            JSONObject json = new JSONObject();
                            try {
                                json.put("type", 1031);
                                json.put("index", index);
                                json.put("result", 1);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            UserSystemCallback.getInstance().nativeCallback(UserSystemConfig.USAction.kActionExtraApi, json.toString());
                        }

                        @Override
                        public void onAdClosed() {
                            // Closing sends result 2 with no reward information, so a close that
                            // follows an earned reward appears as a separate event after the
                            // result 1 event.
                            LogUtil.LOGD("用户关闭广告%d,只用于提示广告已关闭:", index);
                            JSONObject json = new JSONObject();
                            try {
                                json.put("type", 1031);
                                json.put("index", index);
                                json.put("result", 2);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            UserSystemCallback.getInstance().nativeCallback(UserSystemConfig.USAction.kActionExtraApi, json.toString());
                        }

                        @Override
                        public void onAdFailedToShow(int errorCode){
                            LogUtil.LOGD("onAdFailedToShow%d",errorCode);
                            LogUtil.LOGD("用户广告%d,onAdFailedToShow", index);
                            JSONObject json = new JSONObject();
                            try {
                                json.put("type", 1031);
                                json.put("index", index);
                                json.put("result", 0);
                                json.put("error", errorCode);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            UserSystemCallback.getInstance().nativeCallback(UserSystemConfig.USAction.kActionExtraApi, json.toString());
                        }
                    }
            );

            // Only indexes 1, 2 and 3 have slots; the 1031 show handler reads the same three
            // fields by the same numbers.
            switch (index){
                case 1:
                    ad1 = adMob;
                    break;
                case 2:
                    ad2 = adMob;
                    break;
                case 3:
                    ad3 = adMob;
                    break;
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void purchase(JSONObject user_cp_data){
        try {
            String roleId = user_cp_data.getString("roleId");
            String uServerId = user_cp_data.getString("uServerId");
            String productId = user_cp_data.getString("productId");
            String productCount = user_cp_data.getString("productCount");
            String customData = user_cp_data.getString("customData");
            LogUtil.LOGD("支付参数: %s\n%s\n%s\n%s\n%s", roleId, uServerId, productId, productCount, customData);
            // Maps the game's keys onto the SDK's order keys; is_consume is always "true" for
            // every purchase made through this path.
            HashMap<String, String> item = new HashMap<>();
            item.put("server_id", uServerId);
            item.put("quantity", productCount);
            item.put("product_id", productId);
            item.put("role_id", roleId);
            item.put("is_consume", "true");
            item.put("custom_data", customData);
            // The reply is {"result":1} or {"result":0} under kActionPurchase, with no "type"
            // field; the SDK's failure code and message are not forwarded.
            sdk.pay(item, new PayCallBack() {
                @Override
                public void didSuccess() {
                    // 支付成功回调
                    String ret = "";
                    try {
                        JSONObject retObject = new JSONObject();
                        retObject.put("result", 1);
                        ret = retObject.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    UserSystemCallback.getInstance().nativeCallback(UserSystemConfig.USAction.kActionPurchase, ret);
                }

                @Override
                public void didFail(int code, String error) {
                    // 支付失败回调
                    String ret = "";
                    try {
                        JSONObject retObject = new JSONObject();
                        retObject.put("result", 0);
                        ret = retObject.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    UserSystemCallback.getInstance().nativeCallback(UserSystemConfig.USAction.kActionPurchase, ret);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void extraAPI(int flag, String msg){
        LogUtil.LOGD("flag: %d, msg:%s",flag, msg);
        switch (flag) {
            // Translation request with msg {"target":lang,"str":text}; the SDK call is started
            // from a new thread. Success replies {"type":1001,"str":...,"lang":...}, while an
            // error replies with only the type, so native has to treat a missing "str" as failure.
            case 1001: {
                try {
                    JSONObject obj = new JSONObject(msg);
                    String targetLang = obj.getString("target");
                    String text = obj.getString("str");
                    runInSubThread(new Runnable() {
                        @Override
                        public void run() {
                            sdk.getTranslation(text, targetLang, new TranslationCallBack() {
                                @Override
                                public void didSuccess(JSONObject jsonObject) {
                                    try {
                                        JSONObject retObject = new JSONObject();
                                        retObject.put("type", 1001);
                                        retObject.put("str", jsonObject.getString("text"));
                                        retObject.put("lang", jsonObject.getString("lang"));
                                        UserSystemCallback.getInstance().nativeCallback(UserSystemConfig.USAction.kActionExtraApi, retObject.toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void didError(int code, String error) {
                                    try {
                                        JSONObject retObject = new JSONObject();
                                        retObject.put("type", 1001);
                                        UserSystemCallback.getInstance().nativeCallback(UserSystemConfig.USAction.kActionExtraApi, retObject.toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            // Flags 100, 101 and 102 are handled the same way: they pass role details to
            // connectServer. Both callbacks are empty, so native receives nothing for these.
            case 100:
            case 101:
            case 102: {
                try {
                    JSONObject obj = new JSONObject(msg);
                    String serverId = obj.getString("uServerId");
                    String roleId = obj.getString("roleId");
                    String roleName = obj.getString("roleName");
                    String roleLevel = obj.getString("roleLevel");
                    String roleJob = obj.getString("job");
                    String roleImg = obj.getString("img");
                    // Argument order differs from msg order: job comes before level here, so keep
                    // this order if fields are added.
                    sdk.connectServer(serverId, roleId, roleName, roleJob, roleLevel, roleImg, new ConnectServersCallBack() {
                        @Override
                        public void didSuccess() {

                        }

                        @Override
                        public void didError(int code, String error) {

                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            // Starts the account upgrade; its result comes back later through didUpgradeSuccess or
            // didUpgradeFail in the registration callback as a type 1000 event, not from here. The
            // fourth argument is always "".
            case 1000: {
                try {
                    JSONObject obj = new JSONObject(msg);
                    String serverID = obj.getString("uServerId");
                    String roleID = obj.getString("roleId");
                    String roleName = obj.getString("roleName");
                    sdk.accountUpgrade(serverID, roleID, roleName, "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            // msg is ignored; the SDK handles the exit using the current activity.
            case 1021:
                sdk.exitGame(mActivity);
                break;
            // Opens support with msg fields uServerId, serverName, roleId and roleName; no reply
            // is sent to native.
            case 1003: {
                try {
                    JSONObject obj = new JSONObject(msg);
                    String uServerID = obj.getString("uServerId");
                    String serverName = obj.getString("serverName");
                    String roleID = obj.getString("roleId");
                    String roleName = obj.getString("roleName");
                    sdk.openSupport(roleID, roleName, uServerID, serverName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            // checkGiftCode returns its int result directly instead of through a callback, so it
            // runs on a new thread; native gets {"type":1002,"result":n} with the SDK's value
            // unchanged.
            case 1002: {
                try {
                    JSONObject obj = new JSONObject(msg);
                    String uServerID = obj.getString("uServerId");
                    String roleId = obj.getString("roleId");
                    String code = obj.getString("code");
                    runInSubThread(new Runnable() {
                        @Override
                        public void run() {
                            int result = sdk.checkGiftCode(code, uServerID, roleId);
                            try {
                                JSONObject retObject = new JSONObject();
                                retObject.put("type", 1002);
                                retObject.put("result", result);
                                UserSystemCallback.getInstance().nativeCallback(UserSystemConfig.USAction.kActionExtraApi, retObject.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            // Does nothing; the init result reaches native through the registration callback push
            // or the getExtraKey(1033) pull.
            case 1016: {
                break;
            }
            case 1017: {
                sdk.userRating();
                break;
            }
            // Analytics event. msg needs event, params, platforms, notUseCommon and addJsonData;
            // any missing key cancels the whole event. All param values become strings. For
            // example, params {"result":1,"lvl":5} with addJsonData true gives params_map
            // {"result":"1","lvl":"5", plus device fields} and data {"result":1,"lvl":"5",...}.
            case 1014: {
                try {
                    JSONObject obj = new JSONObject(msg);
                    String event = obj.getString("event");
                    JSONObject params = obj.getJSONObject("params");
                    JSONArray platforms = obj.getJSONArray("platforms");
                    boolean notUseCommon = obj.getBoolean("notUseCommon");
                    boolean addJsonData = obj.getBoolean("addJsonData");

                    HashMap<String,String> params_map = new HashMap<>();
                    HashMap<String,Boolean> thirdParty = new HashMap<String,Boolean>();
                    Iterator<String> keys = params.keys();
                    String _key;
                    while (keys.hasNext()) {
                        _key = keys.next();
                        params_map.put(_key, params.getString(_key));
                    }
                    // Common device fields are added unless notUseCommon is true; the three probe
                    // values are null if initAdNeedInfo's thread has not finished yet.
                    if(!notUseCommon){
                        params_map.put("device_brand",Build.MANUFACTURER);
                        params_map.put("cpu_abi",Build.CPU_ABI);
                        params_map.put("cpu_num", cpuNum);
                        params_map.put("cpu_ghz", cpu_ghz);
                        params_map.put("device_os_version",Build.VERSION.RELEASE);
                        params_map.put("memory",totalMemory);
                    }
                    if(addJsonData){
                        // Built before "data" is put into params_map, so the data string holds
                        // every other parameter but not itself.
                        JSONObject dataObj = new JSONObject(params_map);
                        if(dataObj.has("event_time")){
                            // getInt converts a numeric string such as "1700" to 1700, so these
                            // three keys become numbers inside data; a value that is not numeric
                            // throws JSONException and drops the whole event.
                            dataObj.put("event_time",dataObj.getInt("event_time"));
                        }
                        if(dataObj.has("result")){
                            dataObj.put("result",dataObj.getInt("result"));
                        }
                        if(dataObj.has("duration")){
                            dataObj.put("duration",dataObj.getInt("duration"));
                        }
                        params_map.put("data",dataObj.toString());
                    }
                    // Codes 1, 2 and 3 each switch on one service key in thirdParty; other codes
                    // are ignored, and repeated codes just set the same key again.
                    for(int i =0; i < platforms.length(); i++) {
                        int platform = platforms.getInt(i);
                        switch (platform) {
                            case 1:
                                thirdParty.put("facebook", true);
                                break;
                            case 2:
                                thirdParty.put("firebase", true);
                                break;
                            case 3:
                                thirdParty.put("adjust", true);
                                break;
                        }
                    }
                    OpenAdSdk.getInstance().adEvent(mActivity,thirdParty,event,params_map);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            // Paged server list request: all five msg fields are strings. Success puts the SDK's
            // object under "data", while an error puts the number -1 there, so native tells the
            // two apart by the type of "data".
            case 1011: {
                try {
                    JSONObject obj = new JSONObject(msg);
                    String uServerId = obj.getString("uServerId");
                    String utc = obj.getString("utc");
                    String columns = obj.getString("columns");
                    String page = obj.getString("page");
                    String limit = obj.getString("limit");
                    sdk.fetchServers(uServerId, utc, columns, page, limit, new FetchServersCallBack() {
                        @Override
                        public void didSuccess(JSONObject jsonObject) {
                            try {
                                JSONObject json = new JSONObject();
                                json.put("type", 1011);
                                json.put("data", jsonObject);
                                UserSystemCallback.getInstance().nativeCallback(UserSystemConfig.USAction.kActionExtraApi, json.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void didError(int code, String error) {
                            try {
                                JSONObject json = new JSONObject();
                                json.put("type", 1011);
                                json.put("data", -1);
                                UserSystemCallback.getInstance().nativeCallback(UserSystemConfig.USAction.kActionExtraApi, json.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            // Same reply shape as 1011, keyed by type 1013: success puts the SDK's array under
            // "data", and an error puts -1 there.
            case 1013: {
                try {
                    JSONObject obj = new JSONObject(msg);
                    String columns = obj.getString("columns");
                    sdk.fetchNewServers(columns, new FetchNewServersCallBack() {
                        @Override
                        public void didSuccess(JSONArray jsonArray) {
                            try {
                                JSONObject json = new JSONObject();
                                json.put("type", 1013);
                                json.put("data", jsonArray);
                                UserSystemCallback.getInstance().nativeCallback(UserSystemConfig.USAction.kActionExtraApi, json.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void didError(int code, String error) {
                            try {
                                JSONObject json = new JSONObject();
                                json.put("type", 1013);
                                json.put("data", -1);
                                UserSystemCallback.getInstance().nativeCallback(UserSystemConfig.USAction.kActionExtraApi, json.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            // Same reply pattern again, keyed by type 1012, with only a "columns" argument from
            // msg.
            case 1012: {
                try {
                    JSONObject obj = new JSONObject(msg);
                    String columns = obj.getString("columns");
                    sdk.fetchMyServers(columns, new FetchMyServersCallBack() {
                        @Override
                        public void didSuccess(JSONArray jsonArray) {
                            try {
                                JSONObject json = new JSONObject();
                                json.put("type", 1012);
                                json.put("data", jsonArray);
                                UserSystemCallback.getInstance().nativeCallback(UserSystemConfig.USAction.kActionExtraApi, json.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void didError(int code, String error) {
                            try {
                                JSONObject json = new JSONObject();
                                json.put("type", 1012);
                                json.put("data", -1);
                                UserSystemCallback.getInstance().nativeCallback(UserSystemConfig.USAction.kActionExtraApi, json.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            // msg is ignored. Each list item must be a JSON string with productId and price, and
            // they are folded into one id-to-price map; for example the item
            // {"productId":"p1","price":"0.99"} gives {"type":1010,"data":{"p1":"0.99"}}. One
            // malformed item makes the whole reply "{}".
            case 1010: {
                sdk.getProductList(new ProductListCallBack() {
                    @Override
                    public void didSuccess(List<String> list) {
                        String ret;
                        try {
                            JSONObject json = new JSONObject();
                            JSONObject data = new JSONObject();
                            for (String productStr : list) {
                                JSONObject product = new JSONObject(productStr);
                                data.put(product.getString("productId"), product.getString("price"));
                            }
                            json.put("type", 1010);
                            json.put("data", data);
                            ret = json.toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ret = "{}";
                        }
                        UserSystemCallback.getInstance().nativeCallback(UserSystemConfig.USAction.kActionExtraApi, ret);
                    }

                    @Override
                    public void didError(int code, String error) {
                        // An error still sends type 1010 with an empty data object plus
                        // "error":-1, so native can read "data" without checking first.
                        String ret;
                        try {
                            JSONObject json = new JSONObject();
                            JSONObject data = new JSONObject();
                            json.put("type", 1010);
                            json.put("data", data);
                            json.put("error", -1);
                            ret = json.toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ret = "{}";
                        }
                        UserSystemCallback.getInstance().nativeCallback(UserSystemConfig.USAction.kActionExtraApi, ret);
                    }
                });
                break;
            }
            // msg "type" picks the share target: 1006 passes platform 2, 1007 passes 3 and 1020
            // passes 1 to shareForThirdParty. Any other type shares nothing and sends no reply.
            // Results come back through the static shareCallBack as type 1005.
            case 1005: {
                try {
                    JSONObject jsonOption = new JSONObject(msg);
                    int type = jsonOption.getInt("type");
                    String url = jsonOption.getString("url");
                    String quote = jsonOption.getString("quote");
                    String title = jsonOption.getString("title");
                    switch (type) {
                        case 1006: {
                            sdk.shareForThirdParty(2, url, title, quote, shareCallBack);
                            break;
                        }
                        case 1007: {
                            sdk.shareForThirdParty(3, url, title, quote, shareCallBack);
                            break;
                        }
                        case 1020: {
                            sdk.shareForThirdParty(1, url, title, quote, shareCallBack);
                            break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case 1018: {
                sdk.restartApp();
                break;
            }
            // Only the "url" field of msg is used; no reply is sent to native.
            case 1025: {
                try {
                    JSONObject obj = new JSONObject(msg);
                    String url = obj.getString("url");
                    sdk.openFBUrl(url);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            // Passes uServerId, roleId and option to the SDK without a callback, so native gets no
            // reply.
            case 1026: {
                try {
                    JSONObject obj = new JSONObject(msg);
                    String serverID = obj.getString("uServerId");
                    String roleID = obj.getString("roleId");
                    String option = obj.getString("option");
                    sdk.operateServerData(serverID, roleID, option);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            // The extraction runs on a new thread, and this case sends no completion event.
            case 1022:{
                runInSubThread(new Runnable() {
                    @Override
                    public void run() {
                        unzipObb();
                    }
                });
                break;
            }
            // Flags 1028, 1029 and 1030 share the static inviteCodeCallBack; the reply type
            // depends on which callback method fires, not on which flag started the request.
            case 1028: {
                try {
                    JSONObject obj = new JSONObject(msg);
                    String uServerId = obj.getString("uServerId");
                    String roleId = obj.getString("roleId");
                    sdk.getInciteCode(uServerId,roleId,inviteCodeCallBack);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case 1029: {
                try {
                    JSONObject obj = new JSONObject(msg);
                    String inviteCode = obj.getString("inviteCode");
                    String giftId = obj.getString("giftId");
                    String uServerId = obj.getString("uServerId");
                    String roleId = obj.getString("roleId");
                    sdk.checkInciteVerify(inviteCode,giftId,uServerId,roleId,inviteCodeCallBack);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case 1030: {
                try {
                    JSONObject obj = new JSONObject(msg);
                    String inviteCode = obj.getString("inviteCode");
                    String giftId = obj.getString("giftId");
                    String uServerId = obj.getString("uServerId");
                    String roleId = obj.getString("roleId");
                    sdk.inciteExchange(inviteCode,giftId,uServerId,roleId,inviteCodeCallBack);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            // The broad catch also covers runtime exceptions thrown while constructing AdMobImpl,
            // which initAdMobImpl itself does not catch.
            case 1032:{
                try{
                    initAdMobImpl(msg);
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            }
            // Shows a slot only if it exists and isReady(); otherwise it replies at once with
            // {"type":1031,"index":n,"result":0} and no error field. A shown ad reports later
            // through its AdMobCallBack, so for example index 4 always gets the immediate failure.
            case 1031:{
                try{
                    JSONObject json = new JSONObject(msg);
                    int index = json.getInt("index");
                    boolean success = true;
                    switch (index){
                        case 1:
                            if(ad1 != null && ad1.isReady()){
                                ad1.showAd(getActivity());
                            }else{
                                success = false;
                            }
                            break;
                        case 2:
                            if(ad2 != null && ad2.isReady()){
                                ad2.showAd(getActivity());
                            }else{
                                success = false;
                            }
                            break;
                        case 3:
                            if(ad3 != null && ad3.isReady()){
                                ad3.showAd(getActivity());
                            }else{
                                success = false;
                            }
                            break;
                        default:
                            success = false;
                            break;
                    }
                    if(!success){
                        JSONObject data = new JSONObject();
                        try {
                            data.put("type", 1031);
                            data.put("index", index);
                            data.put("result", 0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        UserSystemCallback.getInstance().nativeCallback(UserSystemConfig.USAction.kActionExtraApi, data.toString());
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            }
            // Asynchronous: the time arrives as a separate type 1040 event from getSdkServerTime.
            case 1040:{
                getSdkServerTime();
                break;
            }
            // Success reads the two bind flags from the SDK after the callback and sends them
            // together with type 1036; failure sends the error code instead, so native should
            // check for "error" before reading the flags.
            case 1036:{
                try {
                    JSONObject obj = new JSONObject(msg);
                    String giftId = obj.getString("giftId");
                    sdk.bindInfo(giftId,new BaseCallBack(){
                        @Override
                        public void didSuccess(){
                            boolean isBind = sdk.isBindEmail();
                            boolean isExchange = sdk.isBindExchange();
                            Log.e("EMASDK", "bindInfo didSuccess isBind:" + isBind + " , isExchange:" + isExchange);
                            // 回到游戏绑定成功,是否发奖
                            String ret = "";
                            try {
                                JSONObject jsObj = new JSONObject();
                                jsObj.put("isBind", isBind);
                                jsObj.put("isExchange",isExchange);
                                jsObj.put("type", 1036);
                                ret = jsObj.toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            UserSystemCallback.getInstance().nativeCallback(
                                    UserSystemConfig.USAction.kActionExtraApi, ret);
                        }
                        @Override
                        public void didFail(int error,String msg){
                            Log.e("EMASDK", "bindInfo didFail" + error + "," + msg);
                            String ret = "";
                            try {
                                JSONObject jsObj = new JSONObject();
                                jsObj.put("type", 1036);
                                jsObj.put("error", error);
                                ret = jsObj.toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            UserSystemCallback.getInstance().nativeCallback(
                                    UserSystemConfig.USAction.kActionExtraApi, ret);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            // msg is ignored. Success replies {"type":1037,"result":1}, but failure is only
            // logged, so native receives no event for a failed bind.
            case 1037:{
                sdk.bindEmail(new BaseCallBack(){
                    @Override
                    public void didSuccess(){
                        // 回到游戏绑定成功，去领取奖励
                        String ret = "";
                        try {
                            JSONObject jsObj = new JSONObject();
                            jsObj.put("type", 1037);
                            jsObj.put("result",1);
                            ret = jsObj.toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        UserSystemCallback.getInstance().nativeCallback(
                                UserSystemConfig.USAction.kActionExtraApi, ret);
                    }
                    @Override
                    public void didFail(int code, String msg){
                        Log.e("EMASDK", "bindEmail didFail" + code + "," + msg);
                    }
            });
                break;
            }
            // The SDK takes uServerId, roleId, giftId in that order, which differs from the msg
            // read order; failure is only logged, with no event to native.
            case 1038:{
                try {
                    JSONObject obj = new JSONObject(msg);
                    String giftId = obj.getString("giftId");
                    String uServerId = obj.getString("uServerId");
                    String roleId = obj.getString("roleId");
                    sdk.claimReward(uServerId,roleId,giftId, new BaseCallBack(){
                        @Override
                        public void didSuccess(){
                            // 游戏领取奖励成功,通知给游戏
                            String ret = "";
                            try {
                                JSONObject jsObj = new JSONObject();
                                jsObj.put("type", 1038);
                                jsObj.put("result",1);
                                ret = jsObj.toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            UserSystemCallback.getInstance().nativeCallback(
                                    UserSystemConfig.USAction.kActionExtraApi, ret);
                        }
                        @Override
                        public void didFail(int errorCode, String errorMsg){
                            Log.e("EMASDK", "claimReward didFail" +errorCode + "," + errorMsg);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case 1039:{
                // The refresh reply (type 1039 with status, maintain time and server time, or with
                // an error code) comes from the callback. The getSdkServerTime call below also
                // sends a type 1040 event, and nothing fixes which of the two arrives first.
                sdk.refreshGameInfo(new BaseCallBack(){
                    @Override
                    public void didSuccess(){
                        String gameStatus = sdk.getStatus();
                        long maintainTime = sdk.getMaintainTime();
                        // sdk.getTime() must return a decimal integer string here; it is parsed as
                        // a long so serverTime is a number in the JSON, while the 1040 event sends
                        // the same value as a string.
                        long serverTime = Long.parseLong(sdk.getTime());
                        // 获取成功
                        String ret = "";
                        try {
                            JSONObject jsObj = new JSONObject();
                            jsObj.put("type", 1039);
                            jsObj.put("status", gameStatus);
                            jsObj.put("maintainTime", maintainTime);
                            jsObj.put("serverTime", serverTime);
                            ret = jsObj.toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        UserSystemCallback.getInstance().nativeCallback(
                                UserSystemConfig.USAction.kActionExtraApi, ret);
                    }
                    @Override
                    public void didFail(int errorCode, String errorMsg){
                        // 获取失败，可重新获取
                        Log.e("EMASDK", "获取失败，可重新获取");
                        String ret = "";
                        try {
                            JSONObject jsObj = new JSONObject();
                            jsObj.put("type", 1039);
                            jsObj.put("error", errorCode);
                            ret = jsObj.toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        UserSystemCallback.getInstance().nativeCallback(
                                UserSystemConfig.USAction.kActionExtraApi, ret);
                    }
                });
                // also requests the server time
                getSdkServerTime();
                break;
            }

            default:
                break;
        }
    }

        /**
         * One static callback serves every share request. Cancel and error both send
         * {"type":1005,"result":0}, so native cannot tell them apart, and the error text is not
         * forwarded.
         */
        static EMAShareCallBack shareCallBack = new EMAShareCallBack() {
        @Override
        public void didSuccess() {
            // 分享成功后回调
            JSONObject jsonOption = new JSONObject();
            try {
                jsonOption.put("type", 1005);
                jsonOption.put("result", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            UserSystemCallback.getInstance().nativeCallback(UserSystemConfig.USAction.kActionExtraApi, jsonOption.toString());
        }

        @Override
        public void didCanel() {
            // 分享取消后回调
            JSONObject jsonOption = new JSONObject();
            try {
                jsonOption.put("type", 1005);
                jsonOption.put("result", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            UserSystemCallback.getInstance().nativeCallback(UserSystemConfig.USAction.kActionExtraApi, jsonOption.toString());
        }

        @Override
        public void didError(String s) {
            // 分享出错后回调
            JSONObject jsonOption = new JSONObject();
            try {
                jsonOption.put("type", 1005);
                jsonOption.put("result", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            UserSystemCallback.getInstance().nativeCallback(UserSystemConfig.USAction.kActionExtraApi, jsonOption.toString());
        }
    };


    /**
     * Static callback shared by flags 1028, 1029 and 1030, so replies from requests that overlap
     * in time cannot be matched to their request except by type.
     */
    static InviteCodeCallBack inviteCodeCallBack = new InviteCodeCallBack(){
        // 获取到邀请码
        public void didInviteCodeSuccess(String code, final int count){
            LogUtil.LOGD("didInviteCodeSuccess 邀请码:%s , 人数：%d",code,count);
            final JSONObject jsonOption = new JSONObject();
            try {
                jsonOption.put("type", 1028);
                jsonOption.put("code", code);
                jsonOption.put("count", count);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            UserSystemCallback.getInstance().nativeCallback(UserSystemConfig.USAction.kActionExtraApi, jsonOption.toString());
        }
        // Exchange success sends only {"type":1030} and verify success only {"type":1029}, with no
        // further data.
        public void didExchangeSuccess(){
            final JSONObject jsonOption = new JSONObject();
            try {
                jsonOption.put("type", 1030);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            UserSystemCallback.getInstance().nativeCallback(UserSystemConfig.USAction.kActionExtraApi, jsonOption.toString());
        }
        public void didVerifySuccess(){
            final JSONObject jsonOption = new JSONObject();
            try {
                jsonOption.put("type", 1029);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            UserSystemCallback.getInstance().nativeCallback(UserSystemConfig.USAction.kActionExtraApi, jsonOption.toString());
        }
        // Errors from all three invite requests are tagged type 1029 with the code, so a failed
        // 1028 or 1030 request looks like a verify failure to native.
        public void didError(int code, String error){
            LogUtil.LOGD("EMASDK didError: code %d, error %s", code,error);
            final JSONObject jsonOption = new JSONObject();
            try {
                jsonOption.put("type", 1029);
                jsonOption.put("error", code);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            UserSystemCallback.getInstance().nativeCallback(UserSystemConfig.USAction.kActionExtraApi, jsonOption.toString());
        }
    };



    /**
     * Looks in the shared obb directory named after the Cocos2d-x package name and takes the first
     * file matching main.*.obb. File.list order is not guaranteed, so with several matches the
     * chosen one is unspecified. With none, or an unreadable directory, obbPath stays "" and is
     * still passed to UnzipUtil.
     */
    private void unzipObb() {
        String obbDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/obb/" + Cocos2dxHelper.sPackageName;
        File parentPath = new File(obbDir);
        String[] list = parentPath.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return ((name.startsWith("main.")) && (name.endsWith(".obb")));
            }
        });
        String obbPath = "";
        if (list != null && list.length > 0) {
            obbPath = obbDir + "/" + list[0];
        }
        // The destination is the update/ folder under the Cocos2d-x external storage path, and the
        // trailing slash is part of the path passed to UnzipUtil.
        final String updatePath = Cocos2dxHelper.getAbsolutePathOnExternalStorage() + "update/";
        UnzipUtil.decompressFile(updatePath, obbPath);
    }
    /**
     * Starts a new unpooled thread for every task, so nothing limits how many run at once, and
     * anything the task posts to native is sent from that thread.
     */
    public static void runInSubThread(Runnable task) {
        new Thread(task).start();
    }

    @Override
    public String getExtraKey(int key) {
        String ret = "";
        switch (key) {
            case 1019: {
                // May return "" on early calls while the background fetch is still running; see
                // getDeviceId.
                ret = getDeviceId();
                break;
            }
            case 2000:{
                // Pixel insets for the screen cutout. On Android P and later they come from
                // DisplayCutout, giving "{}" if there is no cutout or insets are not ready yet.
                // Earlier versions try vendor checks in a fixed order, and the first match wins.
                JSONObject safeArea = new JSONObject(); 
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    View decorView = mActivity.getWindow().getDecorView();
                    if (decorView!= null) {
                        WindowInsets windowInsets = decorView.getRootWindowInsets();
                        if (windowInsets != null) {
                            DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                            if (displayCutout != null) {
                                try {
                                    safeArea.put("left", displayCutout.getSafeInsetLeft());
                                    safeArea.put("right", displayCutout.getSafeInsetRight());
                                    safeArea.put("top", displayCutout.getSafeInsetTop());
                                    safeArea.put("bottom", displayCutout.getSafeInsetBottom());
                                    safeArea.put("rect", displayCutout.getBoundingRects());
                                } catch (JSONException e) {
                                    LogUtil.LOGD(e.getMessage());
                                }
                            }
                        }
                    }
                } else {
                    boolean hasNotch = false;
                    int[] notchSize = new int[2];
                    if (UtilsHelper.hasNotchAtHuawei(mActivity)) {
                        notchSize = UtilsHelper.getNotchSizeAtHuawei(mActivity);
                        hasNotch = true;
                    } else if (UtilsHelper.hasNotchAtOPPO(mActivity)) {
                        notchSize = UtilsHelper.getOppoNotchSize(mActivity);
                        hasNotch = true;
                    } else if (UtilsHelper.hasNotchAtVivo(mActivity)) {
                        notchSize = UtilsHelper.getVivoNotchSize(mActivity);
                        hasNotch = true;
                    } else if (UtilsHelper.hasNotchAtXiaoMi(mActivity)) {
                        notchSize = UtilsHelper.getXiaomiNotchSize(mActivity);
                        hasNotch = true;
                    }

                    // Older devices report only the notch height (notchSize[1]), placed on the
                    // left, or on the right when the rotation maps to landscape-right, with top
                    // and bottom 0; for example, height 80 in landscape-right gives
                    // {"right":80,"top":0,"bottom":0}.
                    if (hasNotch) {
                        String side = "left";
                        UtilsHelper.ScreenOrientation orientation = UtilsHelper.transferOrientation(mActivity.getWindowManager().getDefaultDisplay().getRotation());
                        if (orientation == UtilsHelper.ScreenOrientation.DEVICE_ORIENTATION_LANDSCAPE_RIGHT) {
                            side = "right";
                        }
                        try {
                            safeArea.put(side, notchSize[1]);
                            safeArea.put("top", 0);
                            safeArea.put("bottom", 0);
                        } catch (JSONException e) {
                            LogUtil.LOGD(e.getMessage());
                        }
                    }
                }
                ret = safeArea.toString();
                break;
            }
            case 2001:{
                // status bar height, only reported on Android P and above
                JSONObject statusBar = new JSONObject();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    Context context = mActivity.getApplicationContext();
                    int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
                    // Reads the framework's status_bar_height dimension in pixels and uses 0 if
                    // the resource is not found; below P the reply is "{}".
                    int height = resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
                    try {
                        statusBar.put("height", height);
                    } catch (JSONException e) {
                        LogUtil.LOGD(e.getMessage());
                    }
                }
                ret = statusBar.toString();
                break;
            }
            case 1024:{
                // Can return null while Adjust has no ad id yet, since getAdjustId caches only
                // non-null values.
                ret = getAdjustId();
                break;
            }
            case 1033:{
                // Returns "{}" unless registration has succeeded; see getEMASDKInfo.
                return getEMASDKInfo();
            }
            case 1034:{
                // One of "-1" (pending), "0" (failed) or "1" (succeeded), from enInitResult.
                return Integer.toString(enInitResult);
            }
            case 1035:{
                // Returns the EN_TEST manifest value as a string, "0" if the key is missing, or ""
                // if the package lookup throws.
                try {
                    ApplicationInfo appInfo = mActivity.getPackageManager().getApplicationInfo(
                            mActivity.getPackageName(), PackageManager.GET_META_DATA);
                    int en_test = appInfo.metaData.getInt("EN_TEST");
                    ret = Integer.toString(en_test);

                } catch (PackageManager.NameNotFoundException e) {

                }
            }
        }
        return ret;
    }

    @Override
    public String getChannelId() {
        // Fixed channel id for this implementation.
        return "neo";
    }

    @Override
    public boolean hasUserCenter() {
        // There is no user center here; hasUserCenter reports false and openUserCenter does
        // nothing, so callers should check the flag first.
        return false;
    }

    @Override
    public void openUserCenter(){
    }
}
