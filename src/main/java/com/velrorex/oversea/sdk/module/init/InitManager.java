/*
 * Runs the SDK start-up sequence: it checks Google Play services, sets up the third-party login
 * SDKs, asks a status endpoint whether this app version must be updated, then sends a signed init
 * request and copies the returned settings into SdkConfig, LoginManager, LoginView and the log
 * collectors. init is the entry point. It stores the Activity and callback in the singleton, and
 * later steps and the dialog helpers read those fields, so init must run before checkUpdate or
 * checkOpenBrowser. Network work runs on a worker thread, while dialogs and the success callback
 * are posted to the UI thread. Failures are reported through didRegisterSDKFail with a numeric
 * code, and in this class didRegisterSDKSuccess is reached only through initSuccess.
 */
package com.velrorex.oversea.sdk.module.init;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.velrorex.oversea.sdk.base.CheckUrl;
import com.velrorex.oversea.sdk.base.EMALog;
import com.velrorex.oversea.sdk.base.EMAUtil;
import com.velrorex.oversea.sdk.base.NetWorkUtil;
import com.velrorex.oversea.sdk.base.ResourceUtil;
import com.velrorex.oversea.sdk.base.ThreadUtil;
import com.velrorex.oversea.sdk.base.ToastHelper;
import com.velrorex.oversea.sdk.base.http.HttpRequestor;
import com.velrorex.oversea.sdk.base.log.Collections;
import com.velrorex.oversea.sdk.base.push.NotificationUtil;
import com.velrorex.oversea.sdk.base.push.SPHelper;
import com.velrorex.oversea.sdk.callback.InitCallBack;
import com.velrorex.oversea.sdk.config.SdkConfig;
import com.velrorex.oversea.sdk.module.EMAManager;
import com.velrorex.oversea.sdk.module.login.LoginManager;
import com.velrorex.oversea.sdk.module.login.newLogin.LoginView;
import com.velrorex.oversea.sdk.module.login.newLogin.thirdLogin.ThirdLoginManager;
import com.velrorex.oversea.sdk.module.view.EMADialog;
import com.facebook.FacebookSdk;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class InitManager {
    /**
     * Lazily created singleton, so every caller shares the Activity, callback and flags held
     * below.
     */
    private static InitManager mInitManager;

    private String appVersion;
    private String updateUrl;
    /**
     * Becomes true only on the UI thread inside initSuccess, just before the success callback
     * fires.
     */
    private boolean isInited = false;
    /**
     * Defaults to true, so the Play services check runs unless a caller turns it off and also
     * passes isTest 1.
     */
    private boolean isOpenGoogleApi = true;
    private int isTest = 0;
    /**
     * Set only through setIs_update. A value of 1 makes checkUpdate show the update dialog with
     * updateUrl.
     */
    private int is_update = 0;

    private Activity mActivity;
    private InitCallBack mInitCallBack;

    /**
     * Raw "is_activte" string from the init response. It stays null until setConfig reaches that
     * field.
     */
    public String isActivite;


    private InitManager() {
    }

    /**
     * Synchronized so that two threads calling at once cannot create two instances.
     */
    public static synchronized InitManager getInstance() {
        if (mInitManager == null) {
            mInitManager = new InitManager();
        }
        return mInitManager;
    }

    /**
     * The secret, version and test flag are stored before any check. A failed Play services check
     * therefore still leaves them set, but getConfig is skipped.
     */
    public void init(final Activity context, final String secret, final int isTest, final String version, final InitCallBack initCallback) {

        this.mActivity = context;
        this.mInitCallBack = initCallback;
        SdkConfig.getInstance().setSecret(secret);
        setAppVersion(version);
        setIsTest(isTest);

        try {
            int resultcode = -1;
            // Checks the parameter, not the field. The check is skipped only when isTest is 1 and
            // isOpenGoogleApi is false.
            if(isTest != 1 || isOpenGoogleApi){
                GoogleApiAvailability googleApi = GoogleApiAvailability.getInstance();
                resultcode = googleApi.isGooglePlayServicesAvailable(context);
                if (resultcode != ConnectionResult.SUCCESS) {
                    // Request code 2001 is handed to the Play services error dialog. Making it
                    // non-cancelable keeps it open until the user acts on it.
                    Dialog errorDialog = GoogleApiAvailability.getInstance().getErrorDialog(context, resultcode, 2001);
                    errorDialog.setCancelable(false);
                    errorDialog.show();
                    // Reports 10003 with the numeric result and its error string, then returns, so
                    // no config request is made.
                    initCallback.didRegisterSDKFail(10003, resultcode + " , " + GoogleApiAvailability.getInstance().getErrorString(resultcode));
                    Collections.getInstance().saveLog(context, "EMA_SDK_NO_GOOGLE", EMAUtil.getErrorMsg(10003, resultcode + " , " + GoogleApiAvailability.getInstance().getErrorString(resultcode)));
                    return;
                }

            }

        } catch (Throwable e) {
            // Any exception thrown by the availability check is only logged, and init continues to
            // getConfig as if the check had passed.
            Collections.getInstance().saveLog(context, "EMA_SDK_NO_GOOGLE", EMAUtil.getErrorMsg(10003, "GoogleApiAvailability Exception:" + e.getLocalizedMessage()));
        }

        getConfig(context, isTest, version, initCallback);
    }

    /**
     * Does its logging on a worker thread and fetches the client IP first, so the saved log can be
     * sent with it. It takes a Play services result code and logs it under the same tag as init.
     */
    private void noGoogle(final Activity context, final int resultcode) {
        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {
                EMAUtil.getClientIp();
                Collections.getInstance().saveLog(context, "EMA_SDK_NO_GOOGLE", EMAUtil.getErrorMsg(10003, resultcode + " , " + GoogleApiAvailability.getInstance().getErrorString(resultcode)));
            }
        });
    }


    public Activity getActivity() {
        return mActivity;
    }

    public InitCallBack getInitCallBack() {
        return mInitCallBack;
    }

    /**
     * 获取config信息
     */
    private void getConfig(final Activity activity, final int isTest, final String version, final InitCallBack initCallback) {
        // SPHelper is initialized with the Application, not the Activity, before any login SDK
        // setup needs stored preferences.
        SPHelper.init(activity.getApplication());

        try {
            // Each third-party setup sits in its own try block, so a failure in one SDK is logged
            // and the others still initialize.
            ThirdLoginManager.getInstance().init(activity.getApplicationContext());
        } catch (Throwable e) {
            EMALog.i("Exception:" + e.getLocalizedMessage());
        }


        try {
            if (!FacebookSdk.isInitialized()) {
                FacebookSdk.sdkInitialize(activity);
            }
        } catch (Throwable e) {
            EMALog.i("FacebookSdk Exception:" + e.getMessage());
        }
        try {
            // The Twitter key and secret come from manifest meta-data. If they are missing, the
            // constructor or initialize may throw, which is caught and only logged.
            String TWITTER_KEY = ResourceUtil.getStringFromMetaData(activity, "com.twitter.sdk.key");
            String TWITTER_SECRET = ResourceUtil.getStringFromMetaData(activity, "com.twitter.sdk.secret");

            TwitterAuthConfig authConfig = new TwitterAuthConfig(TWITTER_KEY, TWITTER_SECRET);
            Twitter.initialize(new TwitterConfig.Builder(activity)
                    .twitterAuthConfig(authConfig)
                    .build());
        } catch (Throwable e) {
            EMALog.i("TwitterAuthConfig Exception:" + e.getMessage());
        }

        // Only the exact value "testing" switches the three endpoints to their test URLs. Any
        // other value keeps the defaults.
        String environment = ResourceUtil.getEnvi(activity.getApplicationContext());
        if (environment.equals("testing")) {
            EMALog.i("set test url:" + environment);
            CheckUrl.setServerUrl(CheckUrl.TESTING_serverUrl);
            CheckUrl.setBaseUrl(CheckUrl.TESTING_baseUrl);
            CheckUrl.setFetchServersUrl(CheckUrl.TESTING_fetchServersUrl);
        }

        // With no network, the user sees a toast and the caller gets 100004 before any thread is
        // started.
        if (!NetWorkUtil.isNetworkAvailable(activity)) {
            ToastHelper.toast(activity, ResourceUtil.getInstance(activity).getString("ema_unNetwork"));
            initCallback.didRegisterSDKFail(100004, "Network connection is not available!");
            return;
        }

        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String timestamp = "0";
                    String url = "";
                    Map<String, String> params = new HashMap<>();
                    params.put("op_id", "" + ResourceUtil.getOpId(mActivity));
                    params.put("game_id", "" + ResourceUtil.getGameId(mActivity));
                    params.put("version", version);
                    params.put("sdk_version", SdkConfig.getInstance().getSdk_version());

                    HttpRequestor client = new HttpRequestor();
                    // First request: a plain GET with op_id, game_id, version and sdk_version,
                    // which asks whether this version may continue.
                    String statusStr = client.doGet(CheckUrl.getStatusUrl(), params);
                    EMALog.d("check version:" + statusStr);

                    JSONObject statusObj = new JSONObject(statusStr);
                    // A missing "code" throws here and lands in the generic catch as failure
                    // 10002.
                    int statusCode = statusObj.getInt("code");

                    int status = 0;
                    // A missing data object or status leaves status at 0. The flow then falls
                    // through to the normal init request rather than failing.
                    try {
                        JSONObject statusData = statusObj.getJSONObject("data");
                        status = statusData.getInt("status");
                    } catch (JSONException e) {
                        EMALog.d("check version JSONException:" + e.getLocalizedMessage());
                    }

                    // Example: code 0 with status 1 shows the update dialog. Code 0 with status 2
                    // takes neither branch, so no callback fires. Code 5 goes to the init path.
                    if ((statusCode == 0) && (status != 0)) {
                        // status 1: a forced update is required
                        if (status == 1) {
                            try {
                                JSONObject statusData = statusObj.getJSONObject("data");
                                // If url is absent, url stays empty, and the dialog's OK button
                                // then falls back to EMAUtil.userRating.
                                url = statusData.getString("url");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            checkOpenBrowser(url);
                        }
                    } else {
                        // Reached when statusCode is not 0 or status is 0. An empty timestamp fails
                        // with 10001 before the init request is sent.
                        timestamp = EMAUtil.getTimestamp(true);
                        if (TextUtils.isEmpty(timestamp)) {
                            initCallback.didRegisterSDKFail(10001, "getTimestamp is null");
                            Collections.getInstance().saveLog(activity, "EMA_SDK_INIT", EMAUtil.getErrorMsg(10001, "getTimestamp is null"));
                            return;
                        }

                        Map<String, String> initParams = new HashMap<>();
                        initParams.put("op_id", "" + ResourceUtil.getOpId(mActivity));
                        initParams.put("game_id", "" + ResourceUtil.getGameId(mActivity));
                        initParams.put("is_test", "" + isTest);
                        initParams.put("version", version);
                        initParams.put("timestamp", timestamp);
                        // Sign is added last, so getSign receives a map holding only the five
                        // fields above.
                        initParams.put("sign", EMAUtil.getSign(initParams));

                        String result = new HttpRequestor().doPost(CheckUrl.initUrl(), initParams);
                        EMALog.d("init result:" + result);

                        // statusCode is passed on only to be shown in failure messages. setConfig
                        // runs on this worker thread.
                        setConfig(statusCode, result);
                    }


                } catch (SocketTimeoutException e) {
                    e.printStackTrace();
                    // A socket timeout on either request is reported as 100001. Every other
                    // exception on this thread, including JSON errors, becomes 10002.
                    initCallback.didRegisterSDKFail(100001, e.getMessage());
                    Collections.getInstance().saveLog(activity, "EMA_SDK_INIT", EMAUtil.getErrorMsg(100001, e.getMessage()));
                } catch (Exception e) {
                    e.printStackTrace();
                    initCallback.didRegisterSDKFail(10002, e.getMessage());
                    Collections.getInstance().saveLog(activity, "EMA_SDK_INIT", EMAUtil.getErrorMsg(10002, e.getMessage()));
                }
            }
        });


    }


    /**
     * The fields read before the inner try are required: if any is missing, the outer catch
     * reports 10001 and nothing after that field is applied. For example, client_id is stored in
     * SdkConfig even if "init" then fails to parse.
     */
    private void setConfig(int statusCode, String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            String clientId, notice_url;
            int code = jsonObject.getInt("code");
            String message = jsonObject.getString("msg");
            JSONObject dataJsonObject = jsonObject.getJSONObject("data");
            String version_num = "";


            clientId = dataJsonObject.getString("client_id");
            SdkConfig.getInstance().setClient_id(clientId);
            JSONObject initObject = dataJsonObject.getJSONObject("init");

            String version = initObject.getString("version");
            version_num = initObject.getString("version_num");
            String cdn = initObject.getString("cdn");
            String resource_version = initObject.getString("resource_version");
            String status = initObject.getString("status");
            notice_url = initObject.getString("notice_url");

            SdkConfig.getInstance().setStatus(status);
            SdkConfig.getInstance().setVersion(version);
            SdkConfig.getInstance().setVersionNum(version_num);
            SdkConfig.getInstance().setCdn(cdn);
            SdkConfig.getInstance().setResourceVersion(resource_version);
            SdkConfig.getInstance().setNoticeUrl(notice_url);

            try {
                // All four flags are read before any setter runs. If one key is missing, none of
                // the four login switches change.
                boolean isLogin = initObject.getString("login").equals("1");
                boolean isFacebook = initObject.getString("facebook").equals("1");
                boolean isGoogle = initObject.getString("google").equals("1");
                boolean isTwitter = initObject.getString("twitter").equals("1");
                LoginManager.getInstance().setOpenHtml(isLogin);
                LoginView.getInstance().setOpenFb(isFacebook);
                LoginView.getInstance().setOpenGg(isGoogle);
                LoginView.getInstance().setOpenTw(isTwitter);
                long maintainTime = initObject.getLong("maintain_time");

                String client_log = initObject.getString("client_log");
                String[] logs = client_log.split(",");
                String is_check_token = initObject.getString("is_check_token");
                String[] token = is_check_token.split(",");
                // Example: "1,30" enables token checking with check time 30. A single value such
                // as "1" leaves both settings unchanged. A non-numeric second part throws, which
                // skips the log settings and the maintain time below.
                if (token.length >= 2) {
                    LoginManager.getInstance().setCheckToken(token[0].equals("1"));
                    LoginManager.getInstance().setCheckTime(Integer.valueOf(token[1]));
                }

                // Example: "1,0,1" turns on debug logging, turns off core logging and turns on the
                // log. Fewer parts switch off the missing collectors. An empty string splits to
                // one empty part, so debug logging turns off.
                if (logs.length >= 3) {
                    EMALog.setDebugLog(logs[0].equals("1"));
                    Collections.getInstance().setOpenCoreLog(logs[1].equals("1"));
                    Collections.getInstance().setOpenLog(logs[2].equals("1"));
                } else if (logs.length == 2) {
                    EMALog.setDebugLog(logs[0].equals("1"));
                    Collections.getInstance().setOpenCoreLog(logs[1].equals("1"));
                    Collections.getInstance().setOpenLog(false);
                } else {
                    EMALog.setDebugLog(logs[0].equals("1"));
                    Collections.getInstance().setOpenCoreLog(false);
                    Collections.getInstance().setOpenLog(false);
                }
                // Set last, so any failure earlier in this block leaves the maintain time
                // unchanged.
                SdkConfig.getInstance().setMaintainTime(maintainTime);


            } catch (Exception e) {
                e.printStackTrace();
            }

            EMALog.i("init:" + result);

            // Both keys are required. If either is missing, the outer catch reports 10001 even
            // after all the settings above were applied.
            String open_notice = initObject.getString("open_notice");
            isActivite = initObject.getString("is_activte");

            // When the notice opens, neither initSuccess nor the code check runs here, so the
            // caller gets no callback from this path.
            if (open_notice.equals("1") && !TextUtils.isEmpty(notice_url)) {
                this.showNotice(notice_url);
            } else {

                if (code != 0) {
                    // The message pairs the status request's code with the init response's msg,
                    // for example "3 , bad".
                    mInitCallBack.didRegisterSDKFail(10001, statusCode + " , " + message);
                    Collections.getInstance().saveLog(mActivity, "EMA_SDK_INIT", EMAUtil.getErrorMsg(10001, statusCode + " , " + message));
                    return;
                }

                initSuccess(mInitCallBack);
            }

        } catch (Exception e) {
            mInitCallBack.didRegisterSDKFail(10001, statusCode + " , " + e.getLocalizedMessage());
            Collections.getInstance().saveLog(mActivity, "EMA_SDK_INIT", EMAUtil.getErrorMsg(10001, statusCode + " , " + e.getLocalizedMessage()));
        }

    }


    /**
     * Public, so it can be called again from outside this class. Each call runs the Firebase setup
     * again and fires the success callback again.
     */
    public void initSuccess(final InitCallBack initCallback) {

        try {
            // Firebase errors are caught and printed, so a push-token failure never blocks the
            // success callback below.
            FirebaseApp firebaseApp = FirebaseApp.initializeApp(mActivity);
            if (firebaseApp != null) {
                String token = FirebaseInstanceId.getInstance().getToken();
                if (!TextUtils.isEmpty(token)) {
                    // An empty token is not stored, which leaves any earlier token in
                    // NotificationUtil unchanged.
                    NotificationUtil.getInstance().setFireBaseTokenId(token);
                }
            }

            Collections.getInstance().saveLog(mActivity, "EMA_SDK_INIT_SUCCESS", EMAUtil.getLogMsg(mActivity));
        } catch (Exception e) {
            e.printStackTrace();
        }


        ThreadUtil.runInUiThread(new Runnable() {

            @Override
            public void run() {
                // The flag is set before the callback, so code inside didRegisterSDKSuccess
                // already sees isInited() as true.
                isInited = true;
                initCallback.didRegisterSDKSuccess();
                try {
                    // Starting the service comes after the callback. An exception here is printed
                    // and does not undo the successful init.
                    EMAManager.getInstance().startService();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });


    }

    /**
     * Returns true only when the update dialog was scheduled. The dialog itself appears later on
     * the UI thread.
     */
    public boolean checkUpdate() {
        if (this.is_update == 1) {
            checkOpenBrowser(updateUrl);
            return true;
        }
        return false;
    }

    public boolean isInited() {
        return isInited;
    }

    /**
     * Posts to the UI thread, so it can be called from the worker in getConfig. It needs mActivity
     * to be set, which happens in init.
     */
    public void checkOpenBrowser(final String versionUrl) {
        ThreadUtil.runInUiThread(new Runnable() {

            @Override
            public void run() {

                // The "newDialog" style is looked up by name at runtime. The builder uses the
                // Activity stored in the singleton, not a parameter.
                int style = ResourceUtil.getInstance(getActivity()).getIdentifier("newDialog", "style");
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, style);
                // The dialog cannot be cancelled, and keylistener blocks Back, so the only way out
                // is the OK button.
                builder.setCancelable(false);
                builder.setOnKeyListener(keylistener);
                ResourceUtil resUtil = ResourceUtil.getInstance(mActivity);
                builder.setTitle(resUtil.getString("ema_update")).setMessage(resUtil.getString("ema_update_text")).setNegativeButton(resUtil.getString("ema_ok"),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (!TextUtils.isEmpty(versionUrl)) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    // NEW_TASK opens the browser in its own task, separate from
                                    // the game's task.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.setData(Uri.parse(versionUrl));
                                    mActivity.startActivity(intent);
                                } else {
                                    EMAUtil.userRating(mActivity);
                                }
                                dialog.dismiss();

                            }
                        }).show();
            }
        });
    }

    /**
     * Returns true, consuming the key, only for the first Back event with repeat count 0. Repeats
     * and all other keys return false and are left to the default handling.
     */
    private DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode,
                             KeyEvent event) {
            if (event.getRepeatCount() != 0)
                return false;
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    return true;
            }
            return false;
        }
    };

    /**
     * Called from setConfig on the worker thread, so all view work is posted to the UI thread.
     */
    private void showNotice(final String url) {
        EMALog.i("#############showNotice###########");

        ThreadUtil.runInUiThread(new Runnable() {

            @Override
            public void run() {
                // A WebView may only be built on the UI thread; setConfig calls this on a worker.
                WebView webView = new WebView(getActivity());
                webView.destroy();
                // The notice dialog is given the notice_url that setConfig also stored in
                // SdkConfig.
                EMADialog dialog = new EMADialog(getActivity(), url, true);
                dialog.show();

            }
        });

    }

    /**
     * Read together with the isTest argument in init to decide whether Play services are checked.
     */
    public boolean isOpenGoogleApi() {
        return isOpenGoogleApi;
    }

    /**
     * Takes effect only if set before init, because the check runs once at the start of init.
     */
    public void setOpenGoogleApi(boolean isOpenGoogleApi) {
        this.isOpenGoogleApi = isOpenGoogleApi;
    }

    public int getIsTest() {
        return isTest;
    }

    /**
     * init overwrites this value with its own argument, so a value set earlier does not last past
     * init.
     */
    public void setIsTest(int isTest) {
        this.isTest = isTest;
    }


    public String getAppVersion() {
        return appVersion;
    }

    /**
     * init overwrites this value with the version passed to it.
     */
    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public int getIs_update() {
        return is_update;
    }

    public void setIs_update(int is_update) {
        this.is_update = is_update;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    /**
     * checkOpenBrowser reads this URL only through checkUpdate. If it is null or empty, the OK
     * button opens user rating instead of a browser.
     */
    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }
}
