/*
 * Builds the main login screen and runs the shared request that every login route ends in.
 * setLoginView inflates the layout, hides the close control, places the third-party buttons
 * according to the isOpenFb, isOpenGg and isOpenTw flags, and wires the guest, email and
 * third-party buttons. Each route calls loginVerify with its own user type. loginVerify checks the
 * network, shows a progress dialog, then on a background thread builds a signed parameter map and
 * posts it; on success it stores the login info and finishes the activity. On failure it shows the
 * server message and, if a codeUrl is returned, downloads that image for LoginNEO or SignUp,
 * whichever reports itself active.
 */
package com.velrorex.oversea.sdk.module.login.newLogin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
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
import com.velrorex.oversea.sdk.base.push.NotificationUtil;
import com.velrorex.oversea.sdk.config.SdkConfig;
import com.velrorex.oversea.sdk.module.init.InitManager;
import com.velrorex.oversea.sdk.module.login.EMAUser;
import com.velrorex.oversea.sdk.module.login.LoginManager;
import com.velrorex.oversea.sdk.module.login.newLogin.thirdLogin.LoginThirdCallback;
import com.velrorex.oversea.sdk.module.login.newLogin.thirdLogin.OAuthUser;
import com.velrorex.oversea.sdk.module.login.newLogin.thirdLogin.ThirdLoginManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

/**
 * EMA 首页login view 的管理类
 */
public class LoginView {

    /**
     * Lazily created shared instance. mAct is replaced on each setLoginView, and loginVerify
     * always uses the latest activity.
     */
    private static LoginView loginView;
    private Activity mAct;
    /**
     * All three default to true. setThirdView reads them only inside setLoginView, so a setter
     * must run before the screen is built to take effect.
     */
    private boolean isOpenFb = true;
    private boolean isOpenGg = true;
    private boolean isOpenTw = true;
    Button login_fb;
    Button login_gg;
    Button login_tw;
    TextView login_quick;

    private LoginView() {
    }

    public static synchronized LoginView getInstance() {
        if (loginView == null) {
            loginView = new LoginView();
        }
        return loginView;
    }

    public void setLoginView(final Activity act, final ResourceUtil mResourceUtil) {
        NEOChangeLanguage.switchLanguage(act);
        mAct = act;
        act.setContentView(mResourceUtil.getLayoutId("ema_slogin"));
        EMALog.d("login_neo click over");
        Button login_guest = act.findViewById(mResourceUtil.getIdentifier("login_guest", "id"));
        final Button login_neo = act.findViewById(mResourceUtil.getIdentifier("login_neo", "id"));
        login_fb = act.findViewById(mResourceUtil.getIdentifier("login_fb", "id"));
        login_gg = act.findViewById(mResourceUtil.getIdentifier("login_gg", "id"));
        login_tw = act.findViewById(mResourceUtil.getIdentifier("login_tw", "id"));
        TextView closeLogin = act.findViewById(mResourceUtil.getIdentifier("close_login", "id"));
        login_quick = act.findViewById(mResourceUtil.getIdentifier("login_quick", "id"));
        // Hidden right away, though its listener below is still attached.
        closeLogin.setVisibility(View.INVISIBLE);
        //第三方登录按钮
        setThirdView();
        closeLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoginManager.getInstance().getmLoginCallBack() != null)
                    LoginManager.getInstance().getmLoginCallBack().didLoginFail(20002, "Login cancel");
                act.finish();
            }
        });

        login_guest.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //获取用户唯一Id:游戏玩家的AdvertisingID（AAID）
                ThreadUtil.runInSubThread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on a background thread. The device id is read here and read again
                        // inside loginVerify.
                        String userId = EMAUtil.getDEVICE_ID(act.getApplicationContext());

                        // A device id of "0" is replaced by a random UUID only in test mode with
                        // the Google API switched off. Otherwise an empty or "0" id stops the
                        // guest login with a toast.
                        if (userId.equals("0") && InitManager.getInstance().getIsTest() == 1 && !InitManager.getInstance().isOpenGoogleApi()) {
                            userId = UUID.randomUUID().toString();
                        }

                        EMALog.d("userId:" + userId);
                        if (TextUtils.isEmpty(userId) || userId.equals("0")) {
                            ToastHelper.toast(mAct,
                                    ResourceUtil.getInstance(mAct).
                                            getString("ema_no_gadid"));
                            return;
                        }
                        // Guest login sends the id as the username with an empty password and user
                        // type "5".
                        loginVerify(userId, "", "5", "", CheckUrl.checkLogin());
                    }
                });


            }
        });

        login_neo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                LoginNEO.getInstance().setLoginNEO(act, mResourceUtil);
            }
        });

        login_fb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ThirdLoginManager.getInstance().facebookLogin(act, thirdCallback);
            }
        });
        login_gg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ThirdLoginManager.getInstance().googleLogin(act, thirdCallback);
            }
        });
        login_tw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ThirdLoginManager.getInstance().twitterLogin(act, thirdCallback);
            }
        });
    }

    /***
     * 设置第三方登录按钮
     */
    private void setThirdView() {
        if (!isOpenFb) {
            login_fb.setVisibility(View.INVISIBLE);
            setViewLayout(login_gg, true, false);
            if (!isOpenTw)
                setViewLayout(login_gg, false, false);
        }
        if (!isOpenGg) {
            login_gg.setVisibility(View.INVISIBLE);
            if (!isOpenFb) {
                Log.e("EMASDK", "isOpenTw");
                setViewTw(login_tw);
            }
        }
        if (!isOpenTw) {
            login_tw.setVisibility(View.INVISIBLE);
            if (isOpenFb)
                setViewLayout(login_gg, false, true);
            if (!isOpenGg)
                setViewLayout(login_fb, false, false);
            // The quick-login text is hidden only when all three providers are off.
            if (!isOpenGg && !isOpenFb)
                login_quick.setVisibility(View.INVISIBLE);
        }
    }

    public void loginVerify(final String userName, final String passWord, final String userType, final String code, final String url) {
        // The network is checked on the calling thread before any dialog appears; with no
        // connection only a toast is shown.
        if (!NetWorkUtil.isNetworkAvailable(mAct)) {
            ToastHelper.toast(mAct,
                    ResourceUtil.getInstance(mAct).
                            getString("ema_unNetwork"));
            return;
        }
        EMALog.d("userName:" + userName);
        // The dialog is opened on the UI thread because this method can be called from a
        // background thread, as the guest login does.
        ThreadUtil.runInUiThread(new Runnable() {

            @Override
            public void run() {
                ProgressUtil.getInstance().openProgressDialog(mAct);
            }
        });
        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {

                // If reading the push token throws, the error is printed and an empty token is
                // sent.
                String fireBaseTokenId = "";
                try {
                    fireBaseTokenId = NotificationUtil.getInstance().getFireBaseTokenId();
                    if (TextUtils.isEmpty(fireBaseTokenId)) {
                        fireBaseTokenId = "";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String timestamp = EMAUtil.getTimestamp();
                // With no timestamp the dialog is closed and an error logged, and the method
                // returns without any toast for the user.
                if (TextUtils.isEmpty(timestamp)) {
                    ProgressUtil.getInstance().closeProgressDialog(mAct);
                    //时间戳获取失败，记录日志
                    Collections.getInstance().saveLog(mAct, "EMA_SDK_RECHARGE", EMAUtil.getErrorMsg(100003, "loginVerify getTimestamp is null"));
                    return;
                }
                HashMap<String, String> map = new HashMap<>();
                map.put("client_id", SdkConfig.getInstance().getClient_id());
                map.put("username", userName);
                map.put("password", passWord);
                map.put("op_id", "" + ResourceUtil.getOpId(mAct));
                map.put("game_id", "" + ResourceUtil.getGameId(mAct));
                String deviceId = EMAUtil.getDEVICE_ID(mAct.getApplicationContext());
                // The same test-mode UUID fallback as the guest login. For a guest on that path
                // the username and device_id are two different random UUIDs.
                if (deviceId.equals("0") && InitManager.getInstance().getIsTest() == 1 && !InitManager.getInstance().isOpenGoogleApi()) {
                    deviceId = UUID.randomUUID().toString();
                }
                map.put("device_id", deviceId);
                // user_type is left out only when it is empty.
                if (!TextUtils.isEmpty(userType))
                    map.put("user_type", userType);
                map.put("code", code);
                map.put("firebase_instance_id", fireBaseTokenId);
                map.put("timestamp", timestamp);
                // The signature is computed from every entry put so far, so sign has to be added
                // last. Anything put after it would not be covered.
                String sign = EMAUtil.getSign(map);
                map.put("sign", sign);
                try {
                    HttpRequestor httpRequestor = new HttpRequestor();
                    String result = httpRequestor.doPost(url, map);
                    EMALog.i("result:" + result);
                    // Unparseable JSON, or a missing code, msg or data field, throws and ends in
                    // the catch block's network toast.
                    JSONObject jsonObject = new JSONObject(result);
                    int resultCode = jsonObject.getInt("code");
                    final String msg = jsonObject.getString("msg");
                    if (resultCode == 0) {
                        EMAUser.getInstance().setLoginInfo(InitManager.getInstance().getActivity(), result);
                        ProgressUtil.getInstance().closeProgressDialog(mAct);
                        JSONObject dataJObject = jsonObject.getJSONObject("data");
                        String type = dataJObject.getString("type");
                        // Only data.type "0" saves the account. saveAccountInfo reads LoginNEO's
                        // check box, so that path relies on the email screen having been bound.
                        if (!type.equals("0")) {
                            EMALog.i("type:" + type);
                        } else {
                            LoginNEO.getInstance().saveAccountInfo(userName, passWord);
                        }

                        // Both screen flags are reset before finishing, so a later image can't be
                        // routed to a screen that has closed.
                        SignUp.getInstance().setSignUp(false);
                        LoginNEO.getInstance().setNeo(false);//变更Neo登录状态
                        mAct.finish();
                    } else {
                        ToastHelper.toast(mAct, msg);

                        ProgressUtil.getInstance().closeProgressDialog(mAct);
                        JSONObject dataJObject = jsonObject.getJSONObject("data");

                        // getString throws if codeUrl is missing, which leads to a second, network
                        // toast after the server message.
                        String codeUrl = dataJObject.getString("codeUrl");
                        EMALog.i("codeUrl:" + codeUrl);
                        if (!TextUtils.isEmpty(codeUrl)) {
                            // The image is downloaded on this background thread; only applying it
                            // is posted to the UI thread.
                            final Bitmap bitmap = getImage(codeUrl);
                            if (bitmap != null) {
                                ThreadUtil.runInUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                            // isNeo is checked first, so if both flags are true
                                            // the email screen gets the image.
                                            if(LoginNEO.getInstance().isNeo()){
                                                LoginNEO.getInstance().setLayout(mAct, bitmap);
                                            }else if(SignUp.getInstance().isSignUp()){
                                                SignUp.getInstance().setLayout(mAct, bitmap);
                                            }
                                    }
                                });
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastHelper.toast(mAct, ResourceUtil.getInstance(mAct).getString("ema_unNetwork"));
                }
                // Runs after both outcomes and after the catch, so the dialog is closed even when
                // an exception skipped the earlier close calls.
                ProgressUtil.getInstance().closeProgressDialog(mAct);
            }
        });

    }

    private Bitmap getImage(String path) {
        Bitmap bitmap = null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(path);
            conn = (HttpURLConnection) url.openConnection();

            // 设置连接超时为10秒
            conn.setRequestMethod("GET");
            // Only a 10-second connect timeout is set; reading the response has no timeout here.
            conn.setConnectTimeout(10000);
            // 判断请求Url是否成功
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = conn.getInputStream();
                bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Also closes the input stream if reading it failed.
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Null on a non-200 response, on an IOException, or when BitmapFactory cannot decode the
        // stream; the caller then skips updating the screen.
        return bitmap;
    }

    /**
     * Shared by all three provider buttons. The provider's user id becomes the username, the
     * password is empty, and the provider's type is turned into the user_type string.
     */
    LoginThirdCallback thirdCallback = new LoginThirdCallback() {
        @Override
        public void onSuccess(OAuthUser user) {

            EMALog.d("user:" + user.getUserId());
            loginVerify(user.getUserId(), "", user.getType() + "", "", CheckUrl.checkLogin());
        }

        @Override
        public void onFilure(String msg) {
            // A provider failure only shows and logs the message; no request is sent and no dialog
            // is opened.
            ToastHelper.toast(mAct, msg);
            EMALog.d("onFilure:" + msg);
        }
    };


    /**
     * 设置取消后各个按钮的布局
     */
    public void setViewLayout(View iView, boolean isMid, boolean isGg) {
        RelativeLayout.LayoutParams lp;
        lp = (RelativeLayout.LayoutParams) iView.getLayoutParams();
        if (isGg) {
            // Margins come from the view's own layout width and height, using integer division.
            // With width 100 and height 60: isGg gives 320, isMid gives 60 - 12 = 48, and
            // otherwise 100 + 60 + 20 = 180.
            lp.leftMargin = lp.width * 2 + lp.height * 2;
        } else {
            if (isMid) {
                lp.leftMargin = lp.height - lp.height / 5;
            } else {
                Log.e("EMASDK", "leftMargin");
                lp.leftMargin = lp.width + lp.height + lp.height / 3;
            }
        }
        iView.setLayoutParams(lp);
    }

    /**
     * 设置Twitter按钮的marginEnd（仅Android 4.2及以上生效）
     */
    public void setViewTw(View iView) {
        RelativeLayout.LayoutParams lp;
        lp = (RelativeLayout.LayoutParams) iView.getLayoutParams();
        Log.e("EMASDK", "leftMargin");
        // marginEnd exists only from API 17. On older versions the params are set back unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            lp.setMarginEnd(lp.width + lp.height + lp.height / 3);
        }
        iView.setLayoutParams(lp);
    }

    public boolean isOpenFb() {
        return isOpenFb;
    }

    /**
     * This and the other setters change only the flags; the buttons are rearranged the next time
     * setLoginView runs.
     */
    public void setOpenFb(boolean openFb) {
        isOpenFb = openFb;
    }

    public boolean isOpenGg() {
        return isOpenGg;
    }

    public void setOpenGg(boolean openGg) {
        isOpenGg = openGg;
    }

    public boolean isOpenTw() {
        return isOpenTw;
    }

    public void setOpenTw(boolean openTw) {
        isOpenTw = openTw;
    }
}
