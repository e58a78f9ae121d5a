/*
 * Talks to the game's server-list backend: it fetches server lists, records which server and role
 * a player entered, and sends per-role data operations. Each public method checks minimal input on
 * the caller's thread, then builds a parameter map on a worker thread from
 * ThreadUtil.runInSubThread, sends it through HttpRequestor and reads a JSON reply whose "code" of
 * 0 means success. In the fetch methods only success is posted to the UI thread, while errors
 * reach the callback on the worker thread. connectServer and operateServerData resend failed
 * requests after growing sleeps, with the attempts counted in two fields of the single shared
 * instance.
 */
package com.velrorex.oversea.sdk.module.servers;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.velrorex.oversea.sdk.base.CheckUrl;
import com.velrorex.oversea.sdk.base.EMALog;
import com.velrorex.oversea.sdk.base.EMAUtil;
import com.velrorex.oversea.sdk.base.ResourceUtil;
import com.velrorex.oversea.sdk.base.ThreadUtil;
import com.velrorex.oversea.sdk.base.http.HttpRequestor;
import com.velrorex.oversea.sdk.callback.ConnectServersCallBack;
import com.velrorex.oversea.sdk.callback.FetchMyServersCallBack;
import com.velrorex.oversea.sdk.callback.FetchNewServersCallBack;
import com.velrorex.oversea.sdk.callback.FetchServersCallBack;
import com.velrorex.oversea.sdk.config.SdkConfig;
import com.velrorex.oversea.sdk.module.init.InitManager;
import com.velrorex.oversea.sdk.module.login.EMAUser;

import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ema 游戏对应的（上次登录的）多个区服信息接口, 下载区服列表 、设置上次登录区服、删除登陆服务器数据
 */
public class ServersManager {

    /**
     * Created lazily on the first getInstance call; the method is synchronized, so concurrent
     * first calls still build only one instance and share its retry counters.
     */
    private static ServersManager mServerManager = null;

    //下载所有的区服列表 、设置上次登录区服、删除登陆服务器数据  重试次数
    private int retryTime = 0;
    /**
     * Incremented by every deleteRetry call from any operateServerData failure on this instance;
     * it sets how long deleteRetry sleeps and stops resends once it reaches 20.
     */
    private int deleteRetryTime = 0;


    public static synchronized ServersManager getInstance() {
        if (mServerManager == null) {
            mServerManager = new ServersManager();
        }
        return mServerManager;
    }

    private ServersManager() {

    }


    /**
     * Sends a GET for one page of the server list and also copies update and resource-version
     * fields from the same reply into InitManager and SdkConfig before the full JSON goes to
     * didSuccess. Errors are 70000 for a non-zero code, 100001 for a socket timeout and 70002 for
     * any other exception, including unparsable JSON.
     */
    public void fetchServers(final Activity activity, final String serverId, final String utc, final String columns, final String page_num, final String limit, final FetchServersCallBack fCallBack) {
        // The call is rejected only when both utc and page_num are empty. A null utc is then left
        // out of the request.
        if (TextUtils.isEmpty(utc) && TextUtils.isEmpty(page_num)) {
            // This error is reported at once on the caller's thread, and no request is made.
            fCallBack.didError(70001, "utc or page_num is null!");
        } else {
            ThreadUtil.runInSubThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("game_id", "" + ResourceUtil.getGameId(activity));
                        // utc is URL-encoded as UTF-8 and added only on API 19 (KITKAT) and above;
                        // below that it is never sent, even when it is the only value the caller
                        // gave.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && utc != null) {
                            params.put("utc", URLEncoder.encode(utc, "utf-8"));
                        }
                        // page_num is put without a check, so an empty or null value still
                        // occupies the key, unlike the optional fields below.
                        params.put("page_num", page_num);

                        if (!TextUtils.isEmpty(serverId)) {
                            params.put("server_id", serverId);
                        }
                        if (!TextUtils.isEmpty(columns)) {
                            params.put("columns", columns);
                        }
                        if (!TextUtils.isEmpty(limit)) {
                            params.put("limit", limit);
                        }
                        // The test flag, version and op_id are sent together, and only when
                        // InitManager holds a non-empty app version.
                        if (!TextUtils.isEmpty(InitManager.getInstance().getAppVersion())) {
                            params.put("is_test", "" + InitManager.getInstance().getIsTest());
                            params.put("version", InitManager.getInstance().getAppVersion());
                            params.put("op_id", "" + ResourceUtil.getOpId(activity));
                        }

                        HttpRequestor httpRequestor = new HttpRequestor();
                        String responseString = httpRequestor.doGet(CheckUrl.getFetchServersUrl(), params);
                        EMALog.i("fetchServers:" + responseString);
                        final JSONObject jsonObject = new JSONObject(responseString);
                        final int code = jsonObject.getInt("code");
                        String msg = jsonObject.getString("msg");

                        // Nested try: a reply without is_update, url or resource_version only logs
                        // a warning, and the server-list result below is still delivered.
                        try {
                            int is_update = jsonObject.getInt("is_update");
                            String updateUrl = jsonObject.getString("url");
                            String resourceVersion = jsonObject.getString("resource_version");

                            EMALog.i("is_update：" + is_update + " ,updateUrl：" + updateUrl + "  ，new resourceVersion： " + resourceVersion);
                            InitManager.getInstance().setIs_update(is_update);
                            InitManager.getInstance().setUpdateUrl(updateUrl);
                            EMALog.i("getResourceVersion()： " + SdkConfig.getInstance().getResourceVersion());
                            // The stored version is replaced only when it differs, e.g. stored "3"
                            // and reply "4" leave "4" in SdkConfig. A null stored version would
                            // throw here, and that is caught by the inner catch.
                            if (!SdkConfig.getInstance().getResourceVersion().equals(resourceVersion)) {
                                SdkConfig.getInstance().setResourceVersion(resourceVersion);
                                EMALog.i("get new resourceVersion： " + SdkConfig.getInstance().getResourceVersion());
                            }
                        } catch (Exception e) {
                            EMALog.w("请求服务器内获取版本错误：" + e.getLocalizedMessage());
                        }

                        // Only success is posted to the UI thread; the didError below runs on this
                        // worker thread.
                        if (code == 0) {
                            ThreadUtil.runInUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    fCallBack.didSuccess(jsonObject);
                                }
                            });
                        } else {
                            fCallBack.didError(70000, "code:" + code + " , msg:" + msg + " , jsonObject:" + jsonObject.toString());
                        }
                    } catch (SocketTimeoutException e) {
                        e.printStackTrace();
                        fCallBack.didError(100001, e.getMessage());
                    } catch (Exception e) {
                        e.printStackTrace();
                        fCallBack.didError(70002, e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Sends a GET with game_id and the optional columns, and on code 0 passes only the reply's
     * "data" array to didSuccess on the UI thread. It has no input check and uses the same error
     * codes as fetchServers.
     */
    public void fetchNewServers(final Activity activity, final String columns, final FetchNewServersCallBack fetchNewServersCallBack) {
        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("game_id", "" + ResourceUtil.getGameId(activity));

                    if (!TextUtils.isEmpty(columns)) {
                        params.put("columns", columns);
                    }
                    HttpRequestor httpRequestor = new HttpRequestor();
                    String responseString = httpRequestor.doGet(CheckUrl.getNewServersUrl(), params);
                    EMALog.e("fetchNewServers:" + responseString);
                    JSONObject jsonObject = new JSONObject(responseString);
                    final int code = jsonObject.getInt("code");
                    String msg = jsonObject.getString("msg");
                    // data is required only on success; a non-zero response may come without it.
                    final JSONArray data = code == 0 ? jsonObject.getJSONArray("data") : jsonObject.optJSONArray("data");
                    if (code == 0) {
                        ThreadUtil.runInUiThread(new Runnable() {
                            @Override
                            public void run() {
                                fetchNewServersCallBack.didSuccess(data);
                            }
                        });
                    } else {
                        // When the reply has no data array, optJSONArray returns null and the
                        // message shows "data:null".
                        fetchNewServersCallBack.didError(70000, "code:" + code + " , msg:" + msg + " , data:" + data);
                    }
                } catch (SocketTimeoutException e) {
                    e.printStackTrace();
                    fetchNewServersCallBack.didError(100001, e.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                    fetchNewServersCallBack.didError(70002, e.getMessage());
                }
            }
        });
    }

    /**
     * 获得该游戏的多个区服 （所有的区服列表）
     */
    public void fetchServersExt(final Activity activity, final String serverId, final String utc, final String columns, final String page_num, final String limit, final FetchServersCallBack fCallBack) {
        // Uses the same input guard and the same utc, page_num and optional-field rules as
        // fetchServers, but sends to the ext URL, leaves out is_test and version, and reads no
        // update or resource-version fields.
        if (TextUtils.isEmpty(utc) && TextUtils.isEmpty(page_num)) {
            fCallBack.didError(70001, "utc or page_num is null!");
        } else {
            ThreadUtil.runInSubThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("game_id", "" + ResourceUtil.getGameId(activity));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && utc != null) {
                            params.put("utc", URLEncoder.encode(utc, "utf-8"));
                        }
                        params.put("page_num", page_num);

                        if (!TextUtils.isEmpty(serverId)) {
                            params.put("server_id", serverId);
                        }
                        if (!TextUtils.isEmpty(columns)) {
                            params.put("columns", columns);
                        }
                        if (!TextUtils.isEmpty(limit)) {
                            params.put("limit", limit);
                        }
                        // Unlike fetchServers, only op_id depends on the app-version check here.
                        if (!TextUtils.isEmpty(InitManager.getInstance().getAppVersion())) {
                            params.put("op_id", "" + ResourceUtil.getOpId(activity));
                        }

                        HttpRequestor httpRequestor = new HttpRequestor();
                        String responseString = httpRequestor.doGet(CheckUrl.getFetchExtServersUrl(), params);
                        EMALog.i("fetchServers:" + responseString);
                        final JSONObject jsonObject = new JSONObject(responseString);
                        final int code = jsonObject.getInt("code");
                        String msg = jsonObject.getString("msg");

                        if (code == 0) {
                            ThreadUtil.runInUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    fCallBack.didSuccess(jsonObject);
                                }
                            });
                        } else {
                            fCallBack.didError(70000, "code:" + code + " , msg:" + msg + " , jsonObject:" + jsonObject.toString());
                        }
                    } catch (SocketTimeoutException e) {
                        e.printStackTrace();
                        fCallBack.didError(100001, e.getMessage());
                    } catch (Exception e) {
                        e.printStackTrace();
                        fCallBack.didError(70002, e.getMessage());
                    }
                }
            });
        }
    }


    /**
     * 获得我玩过的所有的服
     */
    public void fetchMyServers(final Activity activity, final String columns, final FetchMyServersCallBack fetchMyServersCallBack) {
        // Sends a signed POST carrying the logged-in account, a timestamp and client_id to list
        // the servers this account has played, and returns the "data" array on success.
        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("game_id", "" + ResourceUtil.getGameId(activity));
                    params.put("op_id", "" + ResourceUtil.getOpId(activity));

                    if (TextUtils.isEmpty(columns)) {
                        // An empty or null columns is sent as "0" rather than left out.
                        params.put("columns", "0");
                    } else {
                        params.put("columns", columns);
                    }

                    // Any exception while reading the logged-in account is caught below and
                    // reported as 70002.
                    params.put("account", EMAUser.getInstance().getUserLoginInfo(activity).getAccount());
                    params.put("timestamp", EMAUtil.getTimestamp());
                    params.put("client_id", SdkConfig.getInstance().getClient_id());
                    //秘钥生成
                    params.put("sign", EMAUtil.getSign(params));

                    // getSign receives the map as filled above, so a field put after the sign line
                    // would not be part of what was signed.
                    HttpRequestor httpRequestor = new HttpRequestor();
                    String responseString = httpRequestor.doPost(CheckUrl.getMyServersUrl(), params);
                    EMALog.i("fetchMyServers:" + responseString);
                    JSONObject jsonObject = new JSONObject(responseString);
                    final int code = jsonObject.getInt("code");
                    String msg = jsonObject.getString("msg");
                    // As in fetchNewServers, data is required only on success.
                    final JSONArray data = code == 0 ? jsonObject.getJSONArray("data") : jsonObject.optJSONArray("data");

                    if (code == 0) {
                        ThreadUtil.runInUiThread(new Runnable() {
                            @Override
                            public void run() {
                                fetchMyServersCallBack.didSuccess(data);
                            }
                        });
                    } else {
                        fetchMyServersCallBack.didError(70000, "code:" + code + " , msg:" + msg + " , data:" + data);
                    }
                } catch (SocketTimeoutException e) {
                    e.printStackTrace();
                    fetchMyServersCallBack.didError(100001, e.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                    fetchMyServersCallBack.didError(70002, e.getMessage());
                }
            }
        });
    }

    /**
     * 设置该区服为“上次登录区服”
     */
    public void connectServer(Activity activity, String serverId, String roleId, String roleName, ConnectServersCallBack back) {
        // An empty ext is skipped by the full overload's isEmpty check, so these calls send no ext
        // field.
        connectServer(activity, serverId, roleId, roleName, "", back);
    }

    /**
     * Records a server and role as the last login through a signed POST. When serverId, roleId and
     * roleName are all empty it only logs, and the callback is never called. Otherwise the request
     * goes out even if some of them are empty. Callbacks, success included, run on the worker
     * thread, and serverCallBack may be null, which is how retries call it.
     */
    public void connectServer(final Activity activity, final String serverId, final String roleId, final String roleName, final String ext, final ConnectServersCallBack serverCallBack) {
        if (TextUtils.isEmpty(serverId) && TextUtils.isEmpty(roleId) && TextUtils.isEmpty(roleName)) {
            EMALog.e("serverId or roleId is null!");
        } else {
            ThreadUtil.runInSubThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("game_id", "" + ResourceUtil.getGameId(activity));
                        // server_id is sent even when empty, because the guard above needs only
                        // one of the three values to be non-empty.
                        params.put("server_id", serverId);
                        params.put("op_id", "" + ResourceUtil.getOpId(activity));
                        params.put("account", EMAUser.getInstance().getUserLoginInfo(activity).getAccount());
                        params.put("typ", "0");
                        params.put("timestamp", EMAUtil.getTimestamp());
                        params.put("client_id", SdkConfig.getInstance().getClient_id());

                        params.put("role_id", roleId); //所登陆的角色id
                        params.put("role_name", roleName); //所登陆的角色name
                        params.put("device_id", EMAUtil.getDEVICE_ID(activity));
                        if (!TextUtils.isEmpty(ext)) {
                            // Base64.DEFAULT wraps long output and ends it with a newline, and
                            // getBytes uses the platform default charset; that exact text is what
                            // is signed and sent.
                            EMALog.e("Base64 ext：" + Base64.encodeToString(ext.getBytes(), Base64.DEFAULT));
                            params.put("ext", Base64.encodeToString(ext.getBytes(), Base64.DEFAULT)); //角色扩展字段
                        }
                        params.put("sign", EMAUtil.getSign(params)); //秘钥生成
                        EMALog.e("connectServer! serverId params:" + params.toString());
                        HttpRequestor httpRequestor = new HttpRequestor();
                        String responseString = httpRequestor.doPost(CheckUrl.getConnectServerUrl(), params);
                        EMALog.d("connectServer:" + responseString);
                        JSONObject jsonObject = new JSONObject(responseString);
                        int code = jsonObject.getInt("code");

                        // Only code 0 counts as success; any other code, a timeout or an exception
                        // calls didError and then retry.
                        if (code == 0) {
                            if (serverCallBack != null) {
                                serverCallBack.didSuccess();
                            }
                            EMALog.i("connectServer success!");
                        } else {
                            // As in the catch branches below, the callback fires first and the
                            // retry, including its sleep, follows.
                            if (serverCallBack != null) {
                                serverCallBack.didError(code, responseString);
                            }
                            retry(activity, serverId, roleId, roleName, ext);
                        }
                    } catch (SocketTimeoutException e) {
                        e.printStackTrace();
                        if (serverCallBack != null) {
                            serverCallBack.didError(100001, e.getMessage());
                        }
                        retry(activity, serverId, roleId, roleName, ext);
                    } catch (Exception e) {
                        if (serverCallBack != null) {
                            serverCallBack.didError(70002, e.getLocalizedMessage());
                        }
                        e.printStackTrace();
                        retry(activity, serverId, roleId, roleName, ext);
                    }
                }
            });
        }
    }

    /**
     * Each call increments retryTime, which all connectServer requests on this instance share.
     * While it is below 20, this worker thread sleeps retryTime × 30 s (30 s, then 60 s, up to 570
     * s at the nineteenth) and then resends through connectServer, which starts a new worker
     * thread and returns at once. Nothing in this class lowers retryTime, so after it reaches 20
     * no failure is resent.
     */
    private void retry(final Activity activity, final String serverId, final String roleId, final String roleName, final String ext) {

        EMALog.e("connectServer Will try again soon");
        try {
            retryTime++;
            if (retryTime < 20) {
                // This sleep blocks the worker thread that called retry, after its didError.
                Thread.sleep(retryTime * 30 * 1000);
                // A retry sends the same ext and reports to no callback.
                connectServer(activity, serverId, roleId, roleName, ext, null);
                // Logged after the resend was handed off, so it shows the count used for this
                // wait, not the outcome.
                EMALog.e("connectServer retryTime :  " + retryTime);
            }
        } catch (InterruptedException e) {
            // An interrupt during the sleep drops this resend, and the counter stays incremented.
            e.printStackTrace();
        }
    }

    /**
     * 删除某角色的数据
     */
    public void operateServerData(final Activity activity, final String serverId, final String roleId, final String option) {
        // The request is skipped only when serverId, roleId and option are all empty.
        if (TextUtils.isEmpty(serverId) && TextUtils.isEmpty(roleId) && TextUtils.isEmpty(option)) {
            EMALog.e("serverId or roleId is null!");
        } else {
            // Sends a signed POST to the delete endpoint on a worker thread. The caller gets no
            // result, and success or failure only appears in the log.
            ThreadUtil.runInSubThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("game_id", "" + ResourceUtil.getGameId(activity));
                        // server_id and role_id are sent even when empty, because the guard above
                        // needs only one of the three values.
                        params.put("server_id", serverId);
                        params.put("op_id", "" + ResourceUtil.getOpId(activity));
                        params.put("timestamp", EMAUtil.getTimestamp());
                        params.put("client_id", SdkConfig.getInstance().getClient_id());
                        params.put("role_id", roleId); // 删除的角色id
                        // The caller's option is sent as the status field.
                        params.put("status", option);
                        params.put("account", EMAUser.getInstance().getUserLoginInfo(activity).getAccount());
                        // Every field above, status and account included, is in the map passed to
                        // getSign.
                        params.put("sign", EMAUtil.getSign(params)); //秘钥生成
                        EMALog.i("deleteServerData! serverId params:" + params.toString());
                        HttpRequestor httpRequestor = new HttpRequestor();
                        String responseString = httpRequestor.doPost(CheckUrl.getDeleteServerUrl(), params);
                        EMALog.i("deleteServerData:" + responseString);
                        JSONObject jsonObject = new JSONObject(responseString);
                        int code = jsonObject.getInt("code");
                        // This request has no callback. A non-zero code or any exception only
                        // triggers deleteRetry.
                        if (code == 0) {
                            EMALog.i("deleteServerData success!");
                        } else {
                            EMALog.i("deleteServerData error!" + code);
                            deleteRetry(activity, serverId, roleId, option);
                        }
                    } catch (SocketTimeoutException e) {
                        e.printStackTrace();
                        deleteRetry(activity, serverId, roleId, option);
                    } catch (Exception e) {
                        e.printStackTrace();
                        deleteRetry(activity, serverId, roleId, option);
                    }
                }
            });
        }
    }

    /**
     * Works like retry but steps in 15 s: the wait is deleteRetryTime × 15 s, so 15 s, then 30 s,
     * up to 285 s at the nineteenth call. It resends through operateServerData on a new worker
     * thread, and once the shared counter reaches 20 nothing more is resent.
     */
    private void deleteRetry(final Activity activity, final String serverId, final String roleId, final String option) {
        EMALog.e("deleteretry Will try again soon");
        try {
            deleteRetryTime++;
            if (deleteRetryTime < 20) {
                Thread.sleep(deleteRetryTime * 15 * 1000);
                // The same arguments are resent each time, so a request the server rejects for its
                // content repeats until the counter limit.
                operateServerData(activity, serverId, roleId, option);
                EMALog.e("deleteretry retryTime :  " + deleteRetryTime);
            }
        } catch (InterruptedException e) {
            // An interrupt drops this resend, and deleteRetryTime keeps its increment.
            e.printStackTrace();
        }
    }

}
