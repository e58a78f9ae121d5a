/*
 * Runs Google Play in-app billing through the bound IInAppBillingService for one-time products
 * ("inapp") and subscriptions ("subs"). pay checks the product against the server list, creates a
 * server order and starts the Play purchase flow with the order id as developer payload. The host
 * must then pass the result to onActivityResult, which sends the purchase to the notify endpoint
 * and consumes it once the server answers code 0. Background sweeps re-send owned purchases with
 * growing delays until they are accepted. The singleton's activity, service, last purchase fields
 * and counters are shared across worker threads, and initServer must bind before any billing call.
 */
package com.velrorex.oversea.sdk.module.pay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.velrorex.oversea.sdk.base.CheckUrl;
import com.velrorex.oversea.sdk.base.EMALog;
import com.velrorex.oversea.sdk.base.EMAUtil;
import com.velrorex.oversea.sdk.base.ProgressUtil;
import com.velrorex.oversea.sdk.base.ResourceUtil;
import com.velrorex.oversea.sdk.base.ThreadUtil;
import com.velrorex.oversea.sdk.base.ToastHelper;
import com.velrorex.oversea.sdk.base.http.HttpRequestor;
import com.velrorex.oversea.sdk.base.log.Collections;
import com.velrorex.oversea.sdk.base.sharePreferences.PreferencesUtils;
import com.velrorex.oversea.sdk.callback.PayCallBack;
import com.velrorex.oversea.sdk.callback.ProductListCallBack;
import com.velrorex.oversea.sdk.config.SdkConfig;
import com.velrorex.oversea.sdk.module.init.InitManager;
import com.velrorex.oversea.sdk.module.login.EMAUser;
import com.velrorex.oversea.sdk.module.login.UserInfo;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayManager {

    /**
     * Created lazily by getInstance, whose synchronized check keeps two threads from building
     * separate instances.
     */
    private static PayManager payManager;

    /**
     * Null until onServiceConnected runs, and again after a disconnect. While it is null, the
     * billing calls in pay and in the two sweeps throw into their catch-all blocks, which log
     * 40004 and, in the sweeps, return null.
     */
    private IInAppBillingService mService;
    /**
     * Set by initServer and used by the requests for package name, context and logs.
     * consumePurchase is the one method that falls back to InitManager's activity when it is still
     * null.
     */
    private Activity act;
    /**
     * Last in-app purchase JSON and signature seen, written by the sweep loop and by
     * onActivityResult. notifyPlatform copies them when it is called, so they only need to hold
     * until that call returns.
     */
    private String purchaseData;
    private String dataSignature;
    /**
     * The same pair for subscriptions, filled by getPurchasesSubs and by the 1002 result branch.
     */
    private String subsData;
    private String subsSignature;
    /**
     * Callback of the latest pay call. Any later successful notify calls its didSuccess, including
     * notifies started by the sweeps for older purchases.
     */
    private PayCallBack mPayListener;
    /**
     * Counts failed notifies. It is reset to 0 before the notify of a new purchase result, not by
     * the sweeps, and retry only sleeps and sweeps while it is below 8.
     */
    private int retryTime = 0;
    /**
     * Delay in seconds for the next notify worker that reads it. The sweeps set it from their
     * argument, and that worker clears it before sleeping, so one non-zero value delays one
     * notify. getPurchasesSubs logs an empty list only while it is 0.
     */
    private int fristTime = 0;
    /**
     * Set to 1001 for a one-time product or 1002 for a subscription just before the purchase flow
     * starts. onActivityResult branches on the same two values.
     */
    private int requestCode = 1001;
    private int responseCode;

    private PayManager() {
    }

    public static synchronized PayManager getInstance() {
        if (payManager == null) {
            payManager = new PayManager();
        }
        return payManager;
    }

    public void initServer(Activity act) {
        this.act = act;
        Intent intentb = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // The explicit package ties the bind to the Play Store's billing service; bindService
        // rejects implicit service intents on Android 5.0 and later.
        intentb.setPackage("com.android.vending");
        // Binding is asynchronous, so mService stays null until the connection callback runs and
        // calls made right after initServer still see no service.
        act.bindService(intentb, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    /**
     * Failures reach payListener as 100002 (not logged in), 40009 (id not listed), 40001 (no
     * timestamp, or no usable buy intent), 40007 (order rejected), 100001 (timeout) or 40004
     * (other exceptions). Success is reported later by notifyPlatform, not here.
     */
    public void pay(final Map<String, String> payParams, final PayCallBack payListener) {
        this.mPayListener = payListener;
        // This sweep of owned purchases starts before the login check, so it runs on every pay
        // call, logged in or not.
        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {
                getPurchases(0);
                getPurchasesSubs(0);
            }
        });
        boolean isLogin = EMAUser.getInstance().isLogin();
        if (!isLogin) {
            payListener.didFail(100002, "Not logged in!");
            ToastHelper.toast(act, ResourceUtil.getInstance(act).getString("ema_no_login"));
            return;
        }
        EMALog.i("payParams:" + payParams);
        ProgressUtil.getInstance().openProgressDialog();

        ThreadUtil.runInSubThread(new Runnable() {
            public void run() {
                try {
                    // The server's product list is fetched again on every pay. A network error or
                    // a non-zero code also yields false, so those cases are reported as 40009 too.
                    boolean checkOrderResult = checkProductId(payParams.get("product_id"));

                    if (!checkOrderResult) {
                        ProgressUtil.getInstance().closeProgressDialog();
                        payListener.didFail(40009, "Product id is not in the list");
                        Collections.getInstance().saveLog(act, "EMA_SDK_RECHARGE", EMAUtil.getErrorMsg(40009, "Product id is not in the list"));
                        return;
                    }

                    String timestamp = EMAUtil.getTimestamp(true);
                    if (TextUtils.isEmpty(timestamp)) {
                        ProgressUtil.getInstance().closeProgressDialog();
                        payListener.didFail(40001, "getTimestamp is null");
                        Collections.getInstance().saveLog(act, "EMA_SDK_RECHARGE", EMAUtil.getErrorMsg(40001, "getTimestamp is null"));
                        return;
                    }
                    UserInfo userInfo = EMAUser.getInstance().getUserLoginInfo(act.getApplicationContext());
                    HashMap<String, String> params = new HashMap<>();
                    params.put("client_id", SdkConfig.getInstance().getClient_id());
                    params.put("account", userInfo.getAccount());
                    params.put("op_id", ResourceUtil.getOpId(act) + "");
                    params.put("game_id", ResourceUtil.getGameId(act) + "");
                    params.put("server_id", payParams.get("server_id"));
                    params.put("quantity", payParams.get("quantity"));
                    params.put("product_id", payParams.get("product_id"));
                    params.put("role_id", payParams.get("role_id"));
                    params.put("custom_data", payParams.get("custom_data"));
                    params.put("device_id", EMAUtil.getDEVICE_ID(act.getApplicationContext()));
                    params.put("token", userInfo.getAccessToken());
                    params.put("timestamp", timestamp);
                    // getSign runs before "sign" is added, so the signature covers every other
                    // field, timestamp included. A field put after this line would not be signed.
                    params.put("sign", EMAUtil.getSign(params));
                    EMALog.i("params:" + params);
                    HttpRequestor httpRequestor = new HttpRequestor();
                    String result = httpRequestor.doPost(CheckUrl.createOrderUrl(), params);
                    EMALog.i("createOrder:" + result);
                    JSONObject jsonObject = new JSONObject(result);
                    // Code 0 means the order exists. Its "data" is stored through setOrderInfo and
                    // read back as OrderInfo for the product id and the order id.
                    if (jsonObject.getInt("code") == 0) {

                        boolean is_consume = true;
                        // An absent or empty is_consume means a one-time product.
                        // Boolean.parseBoolean gives true only for "true" in any letter case, so a
                        // value such as "yes" or "1" selects the subscription path.
                        if (!TextUtils.isEmpty(payParams.get("is_consume"))) {
                            is_consume = Boolean.parseBoolean(payParams.get("is_consume"));
                        }
                        EMALog.i("is_consume in:" + is_consume);
                        EMAUser.getInstance().setOrderInfo(jsonObject.getString("data"));

                        Bundle buyIntentBundle = null;
                        if (is_consume) {
                            requestCode = 1001;
                            OrderInfo orderinfo = EMAUser.getInstance().getUserOrderInfo();
                            if (orderinfo != null) {
                                // API version 3. The last argument is the developer payload, so
                                // Play returns the server order id inside the purchase JSON, and
                                // notifyPlatform sends it back as order_id.
                                buyIntentBundle = mService.getBuyIntent(3, act.getPackageName(), EMAUser.getInstance().getUserOrderInfo().getProduct_id(), "inapp", orderinfo.getOrder_id());
                            }
                        } else {
                            requestCode = 1002;
                            OrderInfo orderinfo = EMAUser.getInstance().getUserOrderInfo();
                            if (orderinfo != null) {
                                buyIntentBundle = mService.getBuyIntent(3, act.getPackageName(), EMAUser.getInstance().getUserOrderInfo().getProduct_id(), "subs", orderinfo.getOrder_id());
                            }
                        }
                        EMALog.i("params:" + params);
                        if (buyIntentBundle != null) {
                            int responseCode = buyIntentBundle.getInt("RESPONSE_CODE");
                            EMALog.i("buyIntentBundle responseCode:" + responseCode);

                            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                            // No buy intent (a non-zero response such as 7, already owned) or one
                            // with no sender is treated as an owned item not yet consumed, and the
                            // pay fails.
                            if (pendingIntent == null || pendingIntent.getIntentSender() == null) {
                                EMALog.e("google pay the product is not consumed");
                                ProgressUtil.getInstance().closeProgressDialog();
                                payListener.didFail(40001, "google pay the product is not consumed");
                                Collections.getInstance().saveLog(act, "EMA_SDK_RECHARGE", EMAUtil.getErrorMsg(40001, "google pay the product is not consumed"));
                                return;
                            }

                            // The result comes back to the host activity's onActivityResult with
                            // this requestCode, and the host must forward it to onActivityResult
                            // here.
                            act.startIntentSenderForResult(pendingIntent.getIntentSender(),
                                    requestCode, new Intent(), 0, 0, 0);
                        }
                    } else {
                        payListener.didFail(40007, "create order failed");
                        Collections.getInstance().saveLog(act, "EMA_SDK_RECHARGE", EMAUtil.getErrorMsg(40001, "create order failed" + result));
                    }
                    // Closes the dialog after a launched flow or a rejected order. The early
                    // returns above close it themselves.
                    ProgressUtil.getInstance().closeProgressDialog();
                } catch (SocketTimeoutException e) {
                    e.printStackTrace();
                    ProgressUtil.getInstance().closeProgressDialog();
                    payListener.didFail(100001, e.getMessage());
                    Collections.getInstance().saveLog(act, "EMA_SDK_RECHARGE", EMAUtil.getErrorMsg(100001, "create order timeout:" + e.getMessage()));
                } catch (Exception e) {
                    payListener.didFail(40004, "create order Exception:" + e.getMessage());
                    Collections.getInstance().saveLog(act, "EMA_SDK_RECHARGE", EMAUtil.getErrorMsg(40004, "create order Exception:" + e.getMessage()));
                    ProgressUtil.getInstance().closeProgressDialog();
                    e.printStackTrace();
                }
                ProgressUtil.getInstance().closeProgressDialog();
            }
        });

    }

    /**
     * Sweeps owned one-time purchases. Each one is copied into purchaseData and dataSignature and
     * handed to notifyPlatform, so an unconsumed item is reported again on each sweep until a
     * successful notify consumes it. Returns the purchase JSON list on RESPONSE_CODE 0; any other
     * code or any exception returns null without notifying.
     */
    public List<String> getPurchases(final int time) {
        EMALog.i("time:" + time);
        fristTime = time;
        try {
            Bundle ownedItems = mService.getPurchases(3, act.getPackageName(), "inapp", null);
            int response = ownedItems.getInt("RESPONSE_CODE");
            if (response == 0) {
                ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                EMALog.i("purchaseDataList:" + purchaseDataList.toString());

                ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                String continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
                // The three lists are read by the same index, so the signature and SKU at i belong
                // to the purchase at i.
                for (int i = 0; i < purchaseDataList.size(); ++i) {
                    purchaseData = purchaseDataList.get(i);
                    dataSignature = signatureList.get(i);
                    String ownedSku = ownedSkus.get(i);
                    // notifyPlatform snapshots the fields during this call, so the next iteration
                    // may overwrite them.
                    notifyPlatform(true);

                    JSONObject jsonObject = new JSONObject(purchaseData);
                    String token = jsonObject.getString("purchaseToken");
                    long purchaseTime = jsonObject.getLong("purchaseTime");
                    long now = System.currentTimeMillis();
                    long lastTime = now - purchaseTime;
                    // Items older than seven days (604,800,000 ms, which fits in an int) are
                    // consumed here whatever the notify outcome. For example, a purchase made
                    // eight days ago is consumed on this sweep while its notify may still be
                    // running in the background.
                    if (lastTime > 1000 * 3600 * 24 * 7) {
                        consumePurchase(token);
                    }
                }
                return purchaseDataList;
            }
        } catch (Exception e) {
            Collections.getInstance().saveLog(act, "EMA_SDK_RECHARGE", EMAUtil.getErrorMsg(40004, "purchaseDataList Exception:" + e.getMessage()));
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sweeps owned subscriptions. An item is notified once when no "pay_consume" time is stored
     * for its developer payload. After that it is notified at most once per 24 hours, and only
     * once the purchase itself is older than 24 hours. Returns the data list on code 0, otherwise
     * null.
     */
    public List<String> getPurchasesSubs(final int time) {
        EMALog.i("subs time:" + time);
        fristTime = time;
        try {
            Bundle subsItems = mService.getPurchases(3, act.getPackageName(), "subs", null);

            int response = subsItems.getInt("RESPONSE_CODE");
            if (response == 0) {
                ArrayList<String> ownedSkus = subsItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                ArrayList<String> subsDataList = subsItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                EMALog.i("SubsDataList:" + subsDataList.toString());

                ArrayList<String> signatureList = subsItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                String continuationToken = subsItems.getString("INAPP_CONTINUATION_TOKEN");
                if (fristTime == 0 && subsDataList.size() <= 0) {
                    Collections.getInstance().saveLog(act, "EMA_SDK_RECHARGE", EMAUtil.getErrorMsg(40005, "SubsDataList is null:" + System.currentTimeMillis() / 1000));
                }
                for (int i = 0; i < subsDataList.size(); ++i) {
                    subsData = subsDataList.get(i);
                    subsSignature = signatureList.get(i);
                    String ownedSku = ownedSkus.get(i);
                    JSONObject jsonObject = new JSONObject(subsData);
                    String token = jsonObject.getString("purchaseToken");
                    String developerPayload = jsonObject.getString("developerPayload");
                    long purchaseTime = jsonObject.getLong("purchaseTime");
                    long now = System.currentTimeMillis();
                    long lastTime = now - purchaseTime;
                    long pay_consume;
                    // An empty entry sets pay_consume to now, so the age test below sees 0 ms and
                    // cannot notify the item a second time in the same pass.
                    if (TextUtils.isEmpty(PreferencesUtils.readFromPreferences(act, "pay_consume", developerPayload))) {
                        pay_consume = now;
                        notifyPlatform(false);
                    } else {
                        // A stored value that is not a number throws here. The catch below then
                        // logs 40004, and the remaining subscriptions of this sweep are skipped.
                        pay_consume = Long.valueOf(PreferencesUtils.readFromPreferences(act, "pay_consume", developerPayload));
                    }
                    // Example: a purchase 3 days old whose stored time is 25 hours ago exceeds
                    // 86,400,000 ms on both tests, so now is stored first and the item is
                    // notified. Had the stored time been 5 hours ago, nothing would be sent.
                    if (lastTime > 1000 * 3600 * 24 && now - pay_consume > 1000 * 3600 * 24) {
                        PreferencesUtils.savePreferences(act, "pay_consume", developerPayload, System.currentTimeMillis() + "");
                        notifyPlatform(false);
                    }
                }

                return subsDataList;
            }
        } catch (Exception e) {
            Collections.getInstance().saveLog(act, "EMA_SDK_RECHARGE", EMAUtil.getErrorMsg(40004, "subsDataList Exception:" + e.getMessage()));
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Consumes by purchase token; Play then stops listing the item as owned, so the sweeps stop
     * re-notifying it. The response code is only logged.
     */
    public void consumePurchase(String purchaseToken) {
        if (act == null) {
            act = InitManager.getInstance().getActivity();
        }
        try {
            int response = mService.consumePurchase(3, act.getPackageName(), purchaseToken);
            EMALog.d("consumePurchase  response: " + response);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * These callbacks run on the main thread, and they are the only writers of mService.
     */
    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
        }
    };

    /**
     * The synchronized keyword covers only the snapshot below. The worker runs outside the lock,
     * so several notifies can be in flight at once.
     */
    private synchronized void notifyPlatform(final boolean is_consume) {
        // Taken now: the caller's loop overwrites the fields before the worker runs.
        final String purchaseData = this.purchaseData, dataSignature = this.dataSignature;
        final String subsData = this.subsData, subsSignature = this.subsSignature;
        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {
                if (fristTime != 0) {
                    EMALog.d("retryTime:" + retryTime + " , fristTime:" + fristTime);
                    int delay = fristTime;
                    fristTime = 0;
                    try {
                        Thread.sleep(delay * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Login info is read at send time, so a notify for an older purchase goes out
                // under the currently logged-in account.
                UserInfo userInfo = EMAUser.getInstance().getUserLoginInfo(act.getApplicationContext());
                try {
                    JSONObject jsonObject;
                    HashMap<String, String> params = new HashMap<>();
                    if (is_consume) {
                        jsonObject = new JSONObject(purchaseData);
                        params.put("purchase_data", purchaseData);
                        // The purchase JSON is sent as is, while the signature is Base64-encoded
                        // from the string's bytes under the key "data_signnture".
                        params.put("data_signnture", Base64.encodeToString(dataSignature.getBytes(), Base64.DEFAULT));
                    } else {
                        jsonObject = new JSONObject(subsData);
                        params.put("purchase_data", subsData);
                        params.put("data_signnture", Base64.encodeToString(subsSignature.getBytes(), Base64.DEFAULT));
                    }
                    EMALog.i("is_consume:" + is_consume + " , jsonObject: " + jsonObject.toString());
                    // developerPayload holds the server order id that pay passed to getBuyIntent.
                    String orderId = jsonObject.getString("developerPayload");
                    String google_order_id = jsonObject.getString("orderId");
                    String product_id = jsonObject.getString("productId");
                    String purchaseToken = jsonObject.getString("purchaseToken");

                    params.put("account", userInfo.getAccount());
                    params.put("op_id", ResourceUtil.getOpId(act) + "");
                    params.put("game_id", ResourceUtil.getGameId(act) + "");
                    params.put("product_id", product_id);
                    params.put("order_id", orderId);
                    params.put("token", userInfo.getAccessToken());


                    HttpRequestor httpRequestor = new HttpRequestor();
                    String result = httpRequestor.doPost(CheckUrl.payNotifyUrl(), params);
                    EMALog.i("payNotify result: " + result);
                    JSONObject jObject = new JSONObject(result);
                    int code = jObject.getInt("code");
                    String msg = jObject.getString("msg");

                    // purchasesCheck(20) sets the shared counter above 15, which ends any running
                    // check loop after its current pass. sleepTiem is then reset to 1, so the next
                    // loop starts from the shortest wait.
                    if (code == 0) {
                        purchasesCheck(20);
                        sleepTiem = 1;
                        EMALog.i("consumePurchase !!" + purchaseToken);
                        if (mPayListener != null) {
                            mPayListener.didSuccess();
                        }
                        // Consumption happens only after the server accepted the purchase, so a
                        // purchase that is not accepted stays owned and the sweeps find it again.
                        consumePurchase(purchaseToken);
                        if (!is_consume) {
                            // This stored time feeds getPurchasesSubs' 24-hour gate for the same
                            // order id.
                            PreferencesUtils.savePreferences(act, "pay_consume", orderId, System.currentTimeMillis() + "");
                        }
                    } else {
                        retry();
                    }


                } catch (SocketTimeoutException e) {
                    e.printStackTrace();

                    // Only a failure while retryTime is 0 is logged, which is the first one after
                    // a fresh purchase result, and only once pay has set a callback.
                    if (mPayListener != null && retryTime == 0) {
                        Collections.getInstance().saveLog(act, "EMA_SDK_RECHARGE", EMAUtil.getErrorMsg(100001, "notify api timeout:" + e.getMessage()));
                    }
                    retry();
                } catch (Exception e) {
                    if (mPayListener != null && retryTime == 0) {
                        Collections.getInstance().saveLog(act, "EMA_SDK_RECHARGE", EMAUtil.getErrorMsg(100001, "notify api Exception:" + e.getMessage()));

                    }
                    e.printStackTrace();
                    retry();
                }
            }
        });
    }


    /**
     * Runs on the failed notify's worker and blocks it. Failure n waits n × 30 s: 30 s, 60 s, and
     * so on up to 210 s at the seventh. From the eighth on it returns at once. Each sweep may
     * start new notifies whose failures come back here, so the count spans all items.
     */
    private void retry() {
        EMALog.i("pay notify Will try again soon");
        try {
            retryTime++;
            if (retryTime < 8) {
                Thread.sleep(retryTime * 30 * 1000);
                getPurchases(0);
                getPurchasesSubs(0);
                EMALog.i("EMA_GPA_NOTIFY_RETRY " + retryTime);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * The host activity must call this with its results; only codes 1001 and 1002 are handled.
     * purchasesCheck(0) starts a follow-up sweep loop for any result, cancelled ones included.
     */
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        EMALog.i("requestCode:" + requestCode + " , resultCode" + resultCode);
        purchasesCheck(0);
        if (requestCode == 1001) {
            // The user cancelled, so the server order is cancelled too.
            if (resultCode == Activity.RESULT_CANCELED) {
                if (mPayListener != null) {
                    EMALog.d("purchase canceled!");
                    mPayListener.didFail(40002, "purchase canceled");
                }
                cancleOrder();
                return;
            }

            ThreadUtil.runInSubThread(new Runnable() {
                @Override
                public void run() {
                    // This sweep runs alongside the direct notify below, so the same purchase can
                    // be sent twice.
                    getPurchases(0);
                }
            });

            // A result with no purchase data in its extras (or no intent) is reported as 40008 and
            // not notified here. The sweep started above still reports the purchase if one was made.
            if (data == null || data.getStringExtra("INAPP_PURCHASE_DATA") == null) {
                EMALog.w("google play onActivityResult's intent is null");
                if (mPayListener != null) {
                    mPayListener.didFail(40008, "google play onActivityResult's intent is null!");
                }
                Collections.getInstance().saveLog(act, "EMA_SDK_RECHARGE", EMAUtil.getErrorMsg(40001, "google play onActivityResult's intent is null"));
                return;
            }
            responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

            EMALog.i("purchaseData:" + purchaseData);
            // Only RESULT_OK notifies directly. Other codes rely on the background sweeps.
            if (resultCode == Activity.RESULT_OK) {
                // Resets the failure count, so retries for this purchase get the full backoff and
                // its first failure is logged.
                retryTime = 0;
                notifyPlatform(true);
            }

        } else if (requestCode == 1002) {
            // Handles subscriptions the same way as the 1001 branch, except that the sweep is
            // getPurchasesSubs and the fields are subsData and subsSignature.
            if (resultCode == Activity.RESULT_CANCELED) {
                if (mPayListener != null) {
                    mPayListener.didFail(40002, "purchase canceled");
                }
                cancleOrder();
                return;
            }
            ThreadUtil.runInSubThread(new Runnable() {
                @Override
                public void run() {
                    getPurchasesSubs(0);
                }
            });

            if (data == null || data.getStringExtra("INAPP_PURCHASE_DATA") == null) {
                EMALog.w("google play subs onActivityResult's intent is null");
                if (mPayListener != null) {
                    mPayListener.didFail(40008, "google play onActivityResult's intent is null!");
                }
                Collections.getInstance().saveLog(act, "EMA_SDK_RECHARGE", EMAUtil.getErrorMsg(40001, "google play subs onActivityResult's intent is null"));
                return;
            }

            responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            subsData = data.getStringExtra("INAPP_PURCHASE_DATA");
            subsSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            EMALog.i("subsData:" + subsData);
            if (resultCode == Activity.RESULT_OK) {
                retryTime = 0;
                notifyPlatform(false);
            }
        }
    }

    /**
     * Pass counter shared by all purchasesCheck loops. A loop stops once the counter exceeds 15.
     */
    int num = 0;
    /**
     * Wait per pass in units of 3 seconds, shared by all loops. The loop raises it up to 11, and a
     * successful notify resets it to 1.
     */
    int sleepTiem = 1;

    /**
     * Starting from num 0 and sleepTiem 1, the loop makes 16 passes, waiting 3, 6, … 30 s and then
     * 33 s six times, about 363 s in all. Each wait is followed by an in-app sweep. A start value
     * above 15 makes no pass. Concurrent loops share num and sleepTiem, so together they finish
     * sooner.
     */
    private void purchasesCheck(final int num) {
        this.num = num;
        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {
                while (PayManager.this.num <= 15) {
                    try {
                        EMALog.i("sleepTiem:" + sleepTiem);
                        Thread.sleep(sleepTiem * 3 * 1000);

                        if (sleepTiem <= 10) {
                            sleepTiem++;
                        }
                        PayManager.this.num++;
                        getPurchases(0);
                        EMALog.i("num:" + PayManager.this.num);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                EMALog.i("runInSubThread  test over! num:" + PayManager.this.num + " , sleepTiem:" + sleepTiem);
            }
        });
    }

    /**
     * Cancels the stored server order on a worker thread. The order info is cleared only when the
     * server answers code 0, so a failed cancel leaves it in place. Failures are only printed or
     * logged, and no callback is called.
     */
    private void cancleOrder() {
        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {
                try {
                    UserInfo userInfo = EMAUser.getInstance().getUserLoginInfo(act.getApplicationContext());
                    String timestamp = EMAUtil.getTimestamp();
                    if (TextUtils.isEmpty(timestamp)) {
                        Collections.getInstance().saveLog(act, "EMA_SDK_RECHARGE", EMAUtil.getErrorMsg(100003, "cancleOrder getTimestamp is null"));
                        return;
                    }
                    if (EMAUser.getInstance().getUserOrderInfo() == null) {
                        Collections.getInstance().saveLog(act, "EMA_SDK_RECHARGE", EMAUtil.getErrorMsg(100003, "cancleOrder getUserOrderInfo is null"));
                        return;
                    }
                    HashMap<String, String> params = new HashMap<>();
                    params.put("client_id", SdkConfig.getInstance().getClient_id());
                    params.put("account", userInfo.getAccount());
                    params.put("op_id", ResourceUtil.getOpId(act) + "");
                    params.put("game_id", ResourceUtil.getGameId(act) + "");
                    params.put("order_id", EMAUser.getInstance().getUserOrderInfo().getOrder_id());
                    params.put("token", userInfo.getAccessToken());
                    params.put("timestamp", timestamp);
                    params.put("sign", EMAUtil.getSign(params));
                    HttpRequestor httpRequestor = new HttpRequestor();
                    String result = httpRequestor.doPost(CheckUrl.cancleOrder(), params);
                    JSONObject jObject = new JSONObject(result);
                    int code = jObject.getInt("code");
                    if (code == 0) {
                        EMAUser.getInstance().clearOrderInfo();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /*
     * 获取商品列表
     *  */
    public void getProductList(final ProductListCallBack productListCallBack) {
        // Fetches the server's product ids, then their Play details through getSkuDetail.
        // didSuccess receives that detail JSON list, which is null when getSkuDetail fails. Code
        // 147 is reported as top-up being off.
        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {

                List<String> productList = new ArrayList<>();
                String timestamp = EMAUtil.getTimestamp(true);
                if (TextUtils.isEmpty(timestamp)) {
                    productListCallBack.didError(40006, "getTimestamp is null!");
                    Collections.getInstance().saveLog(act, "EMA_SDK_RECHARGE", EMAUtil.getErrorMsg(40006, "getTimestamp is null"));
                    return;
                }
                HashMap<String, String> params = new HashMap<>();
                params.put("client_id", SdkConfig.getInstance().getClient_id());
                params.put("op_id", ResourceUtil.getOpId(act) + "");
                params.put("game_id", ResourceUtil.getGameId(act) + "");
                params.put("timestamp", timestamp);
                params.put("sign", EMAUtil.getSign(params));
                try {
                    HttpRequestor httpRequestor = new HttpRequestor();
                    String result = httpRequestor.doPost(CheckUrl.getProductsUrl(), params);
                    EMALog.i("result:" + result);
                    JSONObject jObject = new JSONObject(result);
                    int code = jObject.getInt("code");

                    if (code == 0) {
                        productListRetry = 0;
                        JSONArray jArray = jObject.getJSONArray("data");
                        for (int i = 0; i < jArray.length(); i++) {
                            productList.add(jArray.getString(i));
                        }
                        List<String> skuList = getSkuDetail(productList);
                        productListCallBack.didSuccess(skuList);
                    } else if (code == 147) {
                        productListCallBack.didError(code, "Top up is off!");
                    }

                } catch (SocketTimeoutException e) {
                    // A timeout reports 100001 at once, without the delayed retries below, and
                    // leaves productListRetry as it is.
                    e.printStackTrace();
                    productListCallBack.didError(100001, e.getMessage());
                    Collections.getInstance().saveLog(act, "EMA_SDK_RECHARGE", EMAUtil.getErrorMsg(100001, e.getMessage()));
                } catch (Exception e) {
                    // productListRetry is shared by every caller and reset by a success. A failure
                    // retries twice, 5 s apart, through reGetProduct; the third failure reports 40006
                    // and resets productListRetry to 0.
                    if (productListRetry == 2) {
                        productListRetry = 0;
                        productListCallBack.didError(40006, "Exception:" + e.getLocalizedMessage());
                        Collections.getInstance().saveLog(act, "EMA_SDK_RECHARGE", EMAUtil.getErrorMsg(40006, e.getMessage()));
                    } else {
                        reGetProduct(productListCallBack);
                    }

                    e.printStackTrace();
                }
            }
        });
    }

    int productListRetry = 0;

    /**
     * The attempt is counted before scheduling, so the retried calls run with 1 and then 2, and
     * getProductList reports on its third failure. Each call starts its own Timer on a daemon
     * thread, which fires once after 5000 ms.
     */
    private void reGetProduct(final ProductListCallBack productListCallBack) {
        if (productListRetry >= 2)
            return;
        productListRetry++;
        new Timer(true).schedule(new TimerTask() {
            @Override
            public void run() {
                ThreadUtil.runInSubThread(new Runnable() {
                    @Override
                    public void run() {
                        getProductList(productListCallBack);
                    }
                });
            }

        }, 5000);
    }

    /**
     * 通过商品ID获取商品详情
     *
     * @param productIdList 商品ID列表
     * @return List<String>  商品详情
     */
    public synchronized List<String> getSkuDetail(List<String> productIdList) {
        // Groups ids by their start index; for example, 45 ids become keys 0, 20 and 40 holding
        // 20, 20 and 5. Each group is queried as both inapp and subs, and details come only from a
        // reply with RESPONSE_CODE 0. HashMap iteration need not follow 0, 20, 40, so output order
        // can differ from input. An empty input gives an empty list.
        try {
            EMALog.i("productIdList:" + productIdList.toString());
            List<String> skuList = new ArrayList<String>();
            String[] skus = productIdList.toArray(new String[productIdList.size()]);
            Map<Integer, List<String>> skuMap = new HashMap<>();
            List<String> productIds = null;
            for (int i = 0; i < skus.length; i++) {
                // 每20个商品分为一组，分批查询
                if (i % 20 == 0) {
                    EMALog.d("getSkus getProductsInfo:" + i);
                    // 创建新的组
                    productIds = new ArrayList<>();
                    skuMap.put(i, productIds);
                }
                productIds.add(skus[i]);
            }
            EMALog.d("getSkus skuMap:" + skuMap.toString());
            for (Integer index : skuMap.keySet()) {
                final Bundle querySkus = new Bundle();
                querySkus.putStringArrayList("ITEM_ID_LIST",
                        (ArrayList<String>) (skuMap.get(index)));
                final String packageName = act.getPackageName();
                if (!TextUtils.isEmpty(packageName) && this.mService != null) {
                    final Bundle skuDetailsInapp = this.mService.getSkuDetails(3, packageName,
                            "inapp", querySkus);
                    final Bundle skuDetailsSubs = this.mService.getSkuDetails(3, packageName,
                            "subs", querySkus);

                    EMALog.d("skuDetailsInapp:" + skuDetailsInapp.getStringArrayList("DETAILS_LIST"));

                    int retCodeInapp = skuDetailsInapp.getInt("RESPONSE_CODE");
                    int retCodeSubs = skuDetailsSubs.getInt("RESPONSE_CODE");
                    if (retCodeInapp == 0) {
                        skuList.addAll(skuDetailsInapp.getStringArrayList("DETAILS_LIST"));
                    }
                    if (retCodeSubs == 0) {
                        skuList.addAll(skuDetailsSubs.getStringArrayList("DETAILS_LIST"));
                    }
                    EMALog.i("list:" + skuList.toString());
                    continue;
                }
                // Reached when the package name is empty or the service is not bound. It returns
                // null and discards the details already gathered from earlier groups.
                return null;
            }
            return skuList;
        } catch (Exception e) {
            EMALog.i("getSkus Exception:" + e.getLocalizedMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns true only when the server answers code 0 and its list holds product_id. Any other
     * code, a network error or a parse failure gives false.
     */
    private boolean checkProductId(String product_id) {
        List<String> productList = new ArrayList<>();
        String timestamp = EMAUtil.getTimestamp();
        HashMap<String, String> params = new HashMap<>();
        params.put("client_id", SdkConfig.getInstance().getClient_id());
        params.put("op_id", ResourceUtil.getOpId(act) + "");
        params.put("game_id", ResourceUtil.getGameId(act) + "");
        params.put("timestamp", timestamp);
        params.put("sign", EMAUtil.getSign(params));
        try {
            HttpRequestor httpRequestor = new HttpRequestor();
            String result = httpRequestor.doPost(CheckUrl.getProductsUrl(), params);
            EMALog.i("result:" + result);
            JSONObject jObject = new JSONObject(result);
            int code = jObject.getInt("code");

            if (code == 0) {
                JSONArray jArray = jObject.getJSONArray("data");
                for (int i = 0; i < jArray.length(); i++) {
                    productList.add(jArray.getString(i));
                }
                if (productList.contains(product_id)) {
                    return true;
                }
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void onDestroy() {
        // Unbinds whenever initServer bound, even before the bind completed or after a disconnect.
        if (act != null) {
            act.unbindService(mServiceConn);
        }
    }
}
