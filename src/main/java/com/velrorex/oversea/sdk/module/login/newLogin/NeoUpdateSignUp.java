/*
 * Shows an upgrade form where the player binds an email and password to the account that is
 * already logged in, then posts them to the upgrade endpoint. setSignUp inflates the layout and
 * wires the confirm and close buttons. Confirm checks that both fields are filled and that the
 * name is an email, then passes them to updateVerify with CheckUrl.checkUpgrade(). updateVerify
 * checks the network, the role fields and the login on the calling thread, opens a progress dialog
 * on the UI thread, and sends a signed request from a worker thread. Result code 0 or 149 stores
 * the response through EMAUser.setUpgradeData and finishes the activity; any other code leaves the
 * form open.
 */
package com.velrorex.oversea.sdk.module.login.newLogin;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velrorex.oversea.sdk.base.CheckUrl;
import com.velrorex.oversea.sdk.base.EMALog;
import com.velrorex.oversea.sdk.base.EMAUtil;
import com.velrorex.oversea.sdk.base.NEOChangeLanguage;
import com.velrorex.oversea.sdk.base.NetWorkUtil;
import com.velrorex.oversea.sdk.base.ProgressUtil;
import com.velrorex.oversea.sdk.base.ResourceUtil;
import com.velrorex.oversea.sdk.base.ThreadUtil;
import com.velrorex.oversea.sdk.base.ToastHelper;
import com.velrorex.oversea.sdk.base.http.HttpRequestor;
import com.velrorex.oversea.sdk.base.log.Collections;
import com.velrorex.oversea.sdk.config.SdkConfig;
import com.velrorex.oversea.sdk.module.init.InitManager;
import com.velrorex.oversea.sdk.module.login.EMAUser;
import com.velrorex.oversea.sdk.module.login.UserInfo;

import java.util.HashMap;

import org.json.JSONObject;

public class NeoUpdateSignUp {
    /**
     * Created lazily by getInstance, which is synchronized so that two threads cannot each build
     * an instance.
     */
    private static NeoUpdateSignUp signUp;

    private NeoUpdateSignUp() {
    }

    public static synchronized NeoUpdateSignUp getInstance() {
        if (signUp == null) {
            signUp = new NeoUpdateSignUp();
        }
        return signUp;
    }


    /**
     * server_id, role_id, role_name and custom_data are not read here; the confirm handler only
     * forwards them to updateVerify.
     */
    public void setSignUp(final Activity act, final ResourceUtil mResourceUtil, final String server_id, final String role_id, final String role_name, final String custom_data) {
        NEOChangeLanguage.switchLanguage(act);
        act.setContentView(mResourceUtil.getLayoutId("ema_update_signup"));
        TextView update_close = act.findViewById(mResourceUtil.getIdentifier("close_update", "id"));

        Button confirm = act.findViewById(mResourceUtil.getIdentifier("update_confirm", "id"));
        final EditText account = act.findViewById(mResourceUtil.getIdentifier("sign_email", "id"));
        final EditText passWord = act.findViewById(mResourceUtil.getIdentifier("sign_password", "id"));

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userName = account.getText().toString().trim().replaceAll(" ", "");
                String password = passWord.getText().toString().trim().replaceAll(" ", "");

                if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
                    ToastHelper.toast(act, ResourceUtil.getInstance(act).getString("ema_account_null"));
                } else {
                    if (!LoginNEO.getInstance().isEmail(userName)) {
                        ToastHelper.toast(act, ResourceUtil.getInstance(act).getString("ema_not_email"));
                        return;
                    }
                    // canShow is true, so a server error message is toasted to the user; the two
                    // empty strings fill the code parameters.
                    updateVerify(act, userName, password, "", "", CheckUrl.checkUpgrade(), server_id, role_id, role_name, custom_data, true);
                }
            }
        });

        update_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.finish();
            }
        });
    }

    /**
     * Runs its checks on the caller's thread and returns early with a toast if any fails, so the
     * dialog and the request only start once every check passes.
     */
    public void updateVerify(final Activity mAct, final String userName, final String passWord, final String codeStr, final String codeGoogleStr, final String url, final String server_id, final String role_id, final String role_name, final String custom_data, final boolean canShow) {

        if (!NetWorkUtil.isNetworkAvailable(mAct)) {
            ToastHelper.toast(mAct, ResourceUtil.getInstance(mAct).getString("ema_unNetwork"));
            return;
        }

        // Rejects only when all three role fields are empty; this case also closes the activity,
        // unlike the other early returns.
        if (TextUtils.isEmpty(server_id) && TextUtils.isEmpty(role_id) && TextUtils.isEmpty(role_name)) {
            ToastHelper.toast(mAct, ResourceUtil.getInstance(mAct).getString("ema_errortext"));
            mAct.finish();
            return;
        }

        // Checked before the dialog opens, so a missing login never leaves a spinner on screen.
        final UserInfo user = EMAUser.getInstance().getUserLoginInfo(InitManager.getInstance().getActivity());
        if (user == null || user.getAccessToken() == null) {
            ToastHelper.toast(mAct, ResourceUtil.getInstance(mAct).getString("ema_no_login"));
            return;
        }

        EMALog.d("userName:" + userName);
        // The dialog is posted to the UI thread because updateVerify may be called from any
        // thread.
        ThreadUtil.runInUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressUtil.getInstance().openProgressDialog(mAct);
            }
        });

        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String timestamp = EMAUtil.getTimestamp();
                    // Without a timestamp no request is sent; the failure is saved as a log entry
                    // with code 100003 instead of being shown to the user.
                    if (TextUtils.isEmpty(timestamp)) {
                        ProgressUtil.getInstance().closeProgressDialog(mAct);
                        Collections.getInstance().saveLog(mAct, "EMA_SDK_RECHARGE", EMAUtil.getErrorMsg(100003, "updateVerify getTimestamp is null"));
                        return;
                    }

                    // Login info is read again on the worker thread, and the request uses this
                    // copy's account and token.
                    UserInfo mUser = EMAUser.getInstance().getUserLoginInfo(InitManager.getInstance().getActivity());
                    if (mUser == null || mUser.getAccessToken() == null) {
                        ToastHelper.toast(mAct, ResourceUtil.getInstance(mAct).getString("ema_no_login"));
                        ProgressUtil.getInstance().closeProgressDialog(mAct);
                        return;
                    }

                    HashMap<String, String> paramMap = new HashMap<String, String>();
                    paramMap.put("client_id", SdkConfig.getInstance().getClient_id());
                    paramMap.put("op_id", "" + ResourceUtil.getOpId(mAct));
                    paramMap.put("game_id", "" + ResourceUtil.getGameId(mAct));
                    paramMap.put("account", mUser.getAccount());
                    paramMap.put("token", mUser.getAccessToken());
                    paramMap.put("timestamp", timestamp);
                    paramMap.put("server_id", server_id);
                    paramMap.put("role_id", role_id);
                    paramMap.put("role_name", role_name);
                    paramMap.put("username", userName);
                    paramMap.put("password", passWord);

                    // custom_data is added after signing, so it is not part of the signature
                    paramMap.put("sign", EMAUtil.getSign(paramMap));
                    paramMap.put("custom_data", custom_data);

                    // A response that is not JSON, or lacks code or msg, throws and is handled by
                    // the catch below.
                    String result = new HttpRequestor().doPost(url, paramMap);

                    EMALog.d("result:"+result);

                    JSONObject object = new JSONObject(result);

                    int code = object.getInt("code");
                    String msg = object.getString("msg");

                    // Codes 0 and 149 are handled the same way and differ only in the toast text;
                    // both store the raw response and close the form.
                    if (code == 0) {
                        ToastHelper.toast(InitManager.getInstance().getActivity(), ResourceUtil.getInstance(InitManager.getInstance().getActivity()).getString("ema_update_success"));
                        EMAUser.getInstance().setUpgradeData(result);
                        ProgressUtil.getInstance().closeProgressDialog(mAct);
                        mAct.finish();
                    } else if (code == 149) {
                        ToastHelper.toast(InitManager.getInstance().getActivity(), ResourceUtil.getInstance(InitManager.getInstance().getActivity()).getString("ema_has_update"));
                        EMAUser.getInstance().setUpgradeData(result);
                        ProgressUtil.getInstance().closeProgressDialog(mAct);
                        mAct.finish();
                    } else {
                        // With canShow false, a server rejection closes the dialog silently.
                        if (canShow) {
                            ToastHelper.toast(mAct, msg);
                        }
                        ProgressUtil.getInstance().closeProgressDialog(mAct);
                    }
                } catch (Exception e) {
                    // Any exception, including a JSON parse error, is reported to the user as a
                    // network problem.
                    EMALog.w("updateVerify Exception:" + e.getLocalizedMessage());
                    ToastHelper.toast(mAct, ResourceUtil.getInstance(mAct).getString("ema_unNetwork"));
                }
                // Runs after the try block on every path, so the dialog is closed even after an
                // exception.
                ProgressUtil.getInstance().closeProgressDialog(mAct);
            }
        });
    }
}
