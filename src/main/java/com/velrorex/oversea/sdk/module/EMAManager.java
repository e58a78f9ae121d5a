/*
 * Acts as a single-instance front door for the game. Most calls are forwarded to other singleton
 * managers (login, pay, invite, bind email, share, server list, push, config), together with the
 * Activity saved by initSDK. Because of that, initSDK must run before the other methods; until
 * then the stored activity is null. The host also relays its lifecycle calls here: onCreate,
 * attachBaseContext, onResume, onConfigurationChanged, onActivityResult and
 * onRequestPermissionsResult. Those relays keep the chosen language applied and let the pay and
 * share modules see results. Several entry points return early when a repeat-click guard trips:
 * EMAUtil.onCheck guards some calls and this class's own two-second onCheck guards
 * refreshGameInfo.
 */
package com.velrorex.oversea.sdk.module;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.webkit.WebView;

import com.velrorex.oversea.sdk.base.EMALog;
import com.velrorex.oversea.sdk.base.EMAUtil;
import com.velrorex.oversea.sdk.base.NEOChangeLanguage;
import com.velrorex.oversea.sdk.base.ResourceUtil;
import com.velrorex.oversea.sdk.base.ThreadUtil;
import com.velrorex.oversea.sdk.base.ToastHelper;
import com.velrorex.oversea.sdk.base.log.Collections;
import com.velrorex.oversea.sdk.base.push.NotificationUtil;
import com.velrorex.oversea.sdk.base.push.PollingService;
import com.velrorex.oversea.sdk.base.push.SPHelper;
import com.velrorex.oversea.sdk.callback.BaseCallBack;
import com.velrorex.oversea.sdk.callback.ConnectServersCallBack;
import com.velrorex.oversea.sdk.callback.EMAShareCallBack;
import com.velrorex.oversea.sdk.callback.FBShareCallBack;
import com.velrorex.oversea.sdk.callback.FetchMyServersCallBack;
import com.velrorex.oversea.sdk.callback.FetchNewServersCallBack;
import com.velrorex.oversea.sdk.callback.FetchServersCallBack;
import com.velrorex.oversea.sdk.callback.InitCallBack;
import com.velrorex.oversea.sdk.callback.InviteCodeCallBack;
import com.velrorex.oversea.sdk.callback.PayCallBack;
import com.velrorex.oversea.sdk.callback.ProductListCallBack;
import com.velrorex.oversea.sdk.callback.TranslationCallBack;
import com.velrorex.oversea.sdk.config.SdkConfig;
import com.velrorex.oversea.sdk.module.bindemail.BindEmailView;
import com.velrorex.oversea.sdk.module.bindemail.ClaimRewardView;
import com.velrorex.oversea.sdk.module.bindemail.EMABindEmailActivity;
import com.velrorex.oversea.sdk.module.init.InitManager;
import com.velrorex.oversea.sdk.module.init.RefreshGameInfo;
import com.velrorex.oversea.sdk.module.login.ActivationManager;
import com.velrorex.oversea.sdk.module.login.InviteManager;
import com.velrorex.oversea.sdk.module.login.LoginManager;
import com.velrorex.oversea.sdk.module.pay.PayManager;
import com.velrorex.oversea.sdk.module.servers.ServersManager;
import com.velrorex.oversea.sdk.module.share.EMAShareManager;
import com.velrorex.oversea.sdk.module.share.FBShare;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds no lock besides getInstance, so the fields below are read and written from whatever thread
 * calls each method.
 */
public class EMAManager {

    /**
     * Created lazily by getInstance and never cleared, so one instance lives for the whole
     * process.
     */
    private static EMAManager emaInstance;
    // 2秒内不能二次点击
    private long firstTime = 0;
    /**
     * Activity given to initSDK and reused as the context for nearly every forwarded call; each
     * initSDK call replaces it.
     */
    private Activity act;
    /**
     * Static, so the callback from the latest initSDK is the one login, logout and switchAccout
     * report to.
     */
    private static InitCallBack initCallBack;


    private EMAManager() {
    }

    /**
     * synchronized so two threads racing on the first call cannot each build their own instance.
     */
    public synchronized static EMAManager getInstance() {
        if (emaInstance == null) {
            emaInstance = new EMAManager();
        }
        return emaInstance;
    }

    /**
     * Language is switched before anything else, and the activity and callback are stored before
     * InitManager.init runs. PayManager.initServer comes last with the same activity. The int
     * version is passed on as text, e.g. 3 becomes "3".
     */
    public void initSDK(Activity activity, String secret, final int isTest, int version, InitCallBack initCallBack) {
        EMALog.i("initSDK");
        NEOChangeLanguage.switchLanguage(activity);
        this.act = activity;
        EMAManager.initCallBack = initCallBack;
        InitManager.getInstance().init(this.act, secret, isTest, version + "", initCallBack);
        PayManager.getInstance().initServer(this.act);
    }

    /**
     * Logs out and then logs straight back in with the same callback. Nothing runs when
     * EMAUtil.onCheck() reports a repeat click.
     */
    public void switchAccout() {
        EMALog.i("switchAccout");
        if (EMAUtil.onCheck()) {
            return;
        }
        LoginManager.getInstance().logout(this.act, initCallBack);
        LoginManager.getInstance().login(this.act, initCallBack);
    }

    public void login() {
        EMALog.i("login");
        if (EMAUtil.onCheck()) {
            return;
        }
        LoginManager.getInstance().login(this.act, initCallBack);
    }

    /**
     * Unlike login and pay, logout is not behind the EMAUtil.onCheck guard.
     */
    public void logout() {
        EMALog.i("logout");
        LoginManager.getInstance().logout(this.act, initCallBack);
    }

    public void updateUserInfo(String server_id,String role_id, String role_name, String custom_data) {
        EMALog.i("updateUserInfo");
        LoginManager.getInstance().accountUpgrade(server_id, role_id, role_name, custom_data);
    }

    public void savePlayerInfo(String level, String serverId, String power, String roleName) {
        EMALog.i("savePlayerInfo");
    }

    public void openSupport(String role_id, String level, String server_id, String login_id) {
        EMALog.i("openSupport");
        LoginManager.getInstance().support(this.act, role_id, level, server_id, login_id);
    }

    /**
     * Skipped entirely when EMAUtil.onCheck() trips, so the pay callback is not reached from here
     * in that case.
     */
    public void pay(Map<String, String> params, PayCallBack payCallBack) {
        EMALog.i("pay");
        if (EMAUtil.onCheck()) {
            return;
        }
        PayManager.getInstance().pay(params, payCallBack);
    }

    public void getProductList(ProductListCallBack productListCallBack) {
        EMALog.i("getProductList");
        PayManager.getInstance().getProductList(productListCallBack);
    }

    public List<String> getSkuDetail(List<String> lstSkuDetail) {
        EMALog.i("getSkuDetail");
        return PayManager.getInstance().getSkuDetail(lstSkuDetail);
    }

    /**
     * Returns whatever int ActivationManager.giftCode produces, unchanged.
     */
    public int checkGiftCode(String code, String server_id, String role_id) {
        EMALog.i("checkGiftCode");
        return ActivationManager.getInstance().giftCode(this.act, code, server_id, role_id);
    }

    public void userRating() {
        EMALog.i("userRating");
        EMAUtil.userRating(this.act);
    }

    public void getTranslation(String content, String target, TranslationCallBack translationCallBack) {
        EMAUtil.getTranslation(this.act, content, target, translationCallBack);
    }

    public boolean checkUpdate() {
        return InitManager.getInstance().checkUpdate();
    }

    public void setDebugMode(boolean debugmode) {
        EMALog.setDebugMode(debugmode);
    }

    public boolean isInited() {
        return InitManager.getInstance().isInited();
    }

    /**
     * The time window counts from the last accepted call, not the last rejected one. With a first
     * call at 10000 ms, firstTime becomes 10000 and the result is false. A call at 11500 gives a
     * difference of 1500, so it returns true and firstTime stays 10000. A call at 12500 gives
     * 2500, which is over 2000, so firstTime becomes 12500 and the result is false. A difference
     * of exactly 2000 still counts as a repeat.
     */
    public boolean onCheck() {
        long secondTime = System.currentTimeMillis();
        if (firstTime == 0) {
            firstTime = secondTime;
            return false;
        } else if ((firstTime != 0) && (secondTime - firstTime > 2000)) {
            firstTime = secondTime;
            return false;
        }
        EMALog.i(" onCheck: Do not click more than 2 seconds!");
        return true;
    }

    /**
     * The dialog style is looked up by resource name. The negative button carries the "ema_ok"
     * label and ends the game: it dismisses the dialog, finishes the activity and then calls
     * System.exit(0), which kills the whole process. The positive button carries "ema_cancel" and
     * only closes the dialog.
     */
    public void exitGame(Activity context) {
        ResourceUtil resourceUtil = ResourceUtil.getInstance(context);
        int style = ResourceUtil.getInstance(context).getIdentifier("newDialog", "style");
        new AlertDialog.Builder(context, style)
                .setTitle(resourceUtil.getString("ema_exit"))
                .setMessage(resourceUtil.getString("ema_exit_text"))
                .setNegativeButton(resourceUtil.getString("ema_ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        context.finish();
                        System.exit(0);
                    }
                }).setPositiveButton(resourceUtil.getString("ema_cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        })
                .show();
    }

    // 获取邀请码
    public void getInciteCode(String server_id, String role_id, InviteCodeCallBack inviteCodeCallBack) {
        InviteManager.getInstance().invite(this.act, server_id, role_id, inviteCodeCallBack);
    }

    // 获取验证码
    public void checkInciteCodeVerify(String recode, String code, String server_id, String role_id, InviteCodeCallBack inviteCodeCallBack) {
        // Passes the other code (recode) and the player's code through unchanged, along with the
        // server and role.
        InviteManager.getInstance().inviteVerify(this.act, recode, code, server_id, role_id, inviteCodeCallBack);
    }

    // 绑定邀请码接口
    public void inciteCodeExchange(String recode, String code, String server_id, String role_id, InviteCodeCallBack inviteCodeCallBack) {
        InviteManager.getInstance().inviteExchange(this.act, recode, code, server_id, role_id, inviteCodeCallBack);
    }

    /**
     * 绑定信息的接口
     */
    public void bindInfo(String path_id, BaseCallBack baseCallBack) {
        // Forwards with the stored activity; the result comes back only through baseCallBack.
        EMALog.i("bindInfo!");
        LoginManager.getInstance().bindInfo(act, path_id, baseCallBack);
    }

    /**
     * @Description: 判断用户是否绑定
     */
    public boolean isBindEmail() {
        return LoginManager.getInstance().getIsBind();
    }

    /**
     * @Description: 判断用户是否领取
     */
    public boolean isBindExchange() {
        return LoginManager.getInstance().getIsFetck();
    }

    /**
     * @Description: 打开绑定窗口
     */
    public void bindEmail(BaseCallBack baseCallBack) {
        EMALog.i("open bind activity!");
        // The callback is registered on BindEmailView before choosing a path, so it is set in both
        // cases. An account that is already bound and has a non-empty email only gets a toast: the
        // reward text followed by that email. Otherwise EMABindEmailActivity opens with
        // isOpenBind=true. Exceptions here are printed, not thrown to the caller.
        try {
            BindEmailView.getInstance().setmBaseCallBack(baseCallBack);
            if (LoginManager.getInstance().getIsBind() && !TextUtils.isEmpty(LoginManager.getInstance().getEmail())) {
                ToastHelper.toast(this.act, ResourceUtil.getInstance(act).getString("ema_rewardtext") + LoginManager.getInstance().getEmail());
            } else {
                Intent intent = new Intent(act, EMABindEmailActivity.class);
                intent.putExtra("isOpenBind", true);
                act.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @Description: 打开领取奖励的接口
     */
    public void claimReward(String serverId, String roleId, String pathId, BaseCallBack baseCallBack) {
        // An unbound account returns right after the log line, before the callback is registered.
        // A non-empty errorMsg on ClaimRewardView is shown as a toast instead of continuing. If
        // getIsFetck() is true the exchange runs directly. Otherwise the same EMABindEmailActivity
        // opens with isOpenBind=false, and the server, role and path ids go along as extras.
        EMALog.i("open claimReward!");
        try {
            if (!LoginManager.getInstance().getIsBind()) {
                EMALog.i("User is not bind!");
                return;
            }
            ClaimRewardView.getInstance().setmBaseCallBack(baseCallBack);
            if (!TextUtils.isEmpty(ClaimRewardView.getInstance().errorMsg)) {
                ToastHelper.toast(this.act, ClaimRewardView.getInstance().errorMsg);
            } else {
                if (LoginManager.getInstance().getIsFetck()) {
                    ClaimRewardView.getInstance().bindExchange(this.act, serverId, roleId, pathId);
                } else {
                    Intent intent = new Intent(act, EMABindEmailActivity.class);
                    intent.putExtra("isOpenBind", false);
                    intent.putExtra("server_id", serverId);
                    intent.putExtra("role_id", roleId);
                    intent.putExtra("path_id", pathId);
                    act.startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds and destroys a WebView on the application context, and only after that switches the
     * language for the app.
     */
    public void onCreate(Application app) {
        new WebView(app).destroy();
        NEOChangeLanguage.switchLanguage(app);
    }

    /**
     * Meant to be returned from the host's attachBaseContext, so that activities start with the
     * saved locale.
     */
    public Context attachBaseContext(Context base) {
        return languageWork(base);
    }

    /**
     * API 26 (O) and above get a locale-adjusted context; older versions get base back unchanged.
     */
    private Context languageWork(Context base) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return updateResources(base);
        }
        return base;
    }

    /**
     * When NEOChangeLanguage has no locale (null), the original context is returned. Otherwise the
     * locale is set both as the primary one and as a one-entry LocaleList, and a new context is
     * built from that configuration.
     */
    private Context updateResources(Context context) {
        Resources resources = context.getResources();
        Locale locale = NEOChangeLanguage.getLocale(context);
        if (locale == null) {
            return context;
        }
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        LocaleList localeList = new LocaleList(locale);
        configuration.setLocales(localeList);
        return context.createConfigurationContext(configuration);
    }

    /**
     * newConfig is not read; the saved language is simply applied again to the application after
     * every configuration change.
     */
    public void onConfigurationChanged(Application app, Configuration newConfig) {
        NEOChangeLanguage.switchLanguage(app);
    }

    /**
     * Applies the saved language to the stored activity again each time the host resumes.
     */
    public void onResume() {
        EMALog.i("onResume");
        NEOChangeLanguage.switchLanguage(this.act);
        EMAUtil.getTimestamp(true);
    }

    public void onPause() {
        EMALog.i("onPause");
    }

    public void onDestroy() {
        EMALog.i("onDestroy");
        // Only the pay module is told about destruction.
        PayManager.getInstance().onDestroy();
    }

    /**
     * The pay module gets the result first. The FBShare call catches Throwable, not just
     * Exception, so even Errors it raises are printed rather than passed back to the host.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        EMALog.i("onActivityResult");
        PayManager.getInstance().onActivityResult(requestCode, resultCode, data);
        try {
            FBShare.getInstance().onActivityResult(requestCode, resultCode, data);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Every permission result, whatever the request code, saves an "EMA_SDK_AUTH" log on a
        // background thread through ThreadUtil.
        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {
                Collections.getInstance().saveLog(act, "EMA_SDK_AUTH", EMAUtil.getLogMsg(act));
            }
        });

        EMALog.i("onRequestPermissionsResult");

        if (requestCode == 20003 && grantResults.length > 0) {
            int result = grantResults[0];
        }
    }

    public void shareLinkContent(String url, String hashTag, FBShareCallBack fbShareCallBack) {
        FBShare.getInstance().shareLinkContent(url, hashTag, fbShareCallBack);
    }

    public void sharePhoto(Bitmap bitmap, String hashTag, FBShareCallBack fbShareCallBack) {
        FBShare.getInstance().sharePhoto(bitmap, hashTag, fbShareCallBack);
    }


    /**
     * The callback is set before the switch, so it stays registered even for an unsupported type.
     * Type 1 goes to shareForFaceBook with only the image and hashtags. Type 2 goes to
     * shareForTwitter with the text as well. Type 3 goes to shareForIns with just the image. Any
     * other type only logs.
     */
    public void shareForThirdParty(int type, String imagePath, String text, String hashtags, EMAShareCallBack shareCallBack) {
        EMAShareManager.getInstance().setShareCallBack(shareCallBack);
        EMALog.i("thirdParty：" + type);
        switch (type) {
            case 1:
                EMAShareManager.getInstance().shareForFaceBook(imagePath, hashtags);
                return;
            case 2:
                EMAShareManager.getInstance().shareForTwitter(this.act, imagePath, text, hashtags);
                return;
            case 3:
                EMAShareManager.getInstance().shareForIns(this.act, imagePath);
                return;
        }
    }

    public void logReport(String rrid, String eventCustom) {
        EMALog.i("logReport");
        // Unlike the permission log, this saveLog call runs on the caller's thread.
        Collections.getInstance().saveLog(this.act, rrid, eventCustom);
    }

    /**
     *
     * @param native_id 原生id
     * @param title 标题
     * @param abstracts 摘要
     * @param time_interval 间隔时间
     * @param repeat 重复次数
     * @param click_event 点击事件
     * @param click_content 点击事件内容
     */
    public void savePushData(int native_id, String title, String abstracts, long time_interval, int repeat, int click_event, String click_content) {
        // Uses the stored activity as the context for saving the scheduled notification; the
        // click_event value is logged afterwards.
        NotificationUtil.getInstance().savePushData(this.act, native_id, title, abstracts, time_interval, repeat, click_event, click_content);

        EMALog.i("savePushData end:" + click_event);
    }
    /**
     * Builds an explicit intent for PollingService with the same action string closeService uses.
     * Any exception from startService is printed rather than thrown.
     */
    public void startService() {
        try {
            Intent intent = new Intent(this.act, PollingService.class);
            intent.setAction("com.velrorex.oversea.sdk.base.push.PollingService");
            act.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void closeService() {
        // Must build the same component and action as startService to stop that service; this path
        // has no try/catch.
        Intent intent = new Intent(this.act, PollingService.class);
        intent.setAction("com.velrorex.oversea.sdk.base.push.PollingService");
        act.stopService(intent);
    }

    public void deletPushData(Activity act) {
        // Clears data through the static SPHelper.clear().
        SPHelper.clear();
    }

    public void fetchServers(String serverId, String utc, String columns, String page_num, String limit, FetchServersCallBack fetchServersCallBack) {
        EMALog.i("fetchServers");
        ServersManager.getInstance().fetchServers(this.act, serverId, utc, columns, page_num, limit, fetchServersCallBack);
    }

    public void fetchServersExt(String serverId, String utc, String columns, String page_num, String limit, FetchServersCallBack fetchServersCallBack) {
        EMALog.i("fetchServersExt");
        // Takes the same arguments as fetchServers and forwards them to
        // ServersManager.fetchServersExt instead.
        ServersManager.getInstance().fetchServersExt(this.act, serverId, utc, columns, page_num, limit, fetchServersCallBack);
    }

    public void fetchNewServers(String columns, FetchNewServersCallBack fetchNewServersCallBack) {
        EMALog.i("fetchNewServers");
        ServersManager.getInstance().fetchNewServers(this.act,columns, fetchNewServersCallBack);
    }

    public void fetchMyServers(String columns, FetchMyServersCallBack fetchMyServersCallBack) {
        EMALog.i("fetchMyServers");
        ServersManager.getInstance().fetchMyServers(this.act,columns, fetchMyServersCallBack);
    }

    public void connectServer(String serverId, String roleId, String roleName, ConnectServersCallBack connectServersCallBack) {
        EMALog.i("connectServer");
        ServersManager.getInstance().connectServer(this.act, serverId, roleId, roleName, connectServersCallBack);
    }

    public void connectServer(String serverId, String roleId, String roleName, String job, String level, String img, ConnectServersCallBack connectServersCallBack) {
        EMALog.i("connectServer");
        // Packs job, level and img into one JSON string through getExt before connecting; if any
        // of them is empty, an empty string is sent as the extra data.
        ServersManager.getInstance().connectServer(this.act, serverId, roleId, roleName, getExt(job,level,img), connectServersCallBack);
    }

    public void operateServerData(String serverId, String roleId, String option) {
        EMALog.i("operateServerData");
        ServersManager.getInstance().operateServerData(this.act, serverId, roleId, option);
    }

    /**
     * 组合扩展参数
     */
    private String getExt(String job, String level, String img) {

        // All three values must be non-empty. For example, job "mage", level "10" and img "" gives
        // "". With img "a.png" the result is {"job":"mage","level":"10","img":"a.png"}. If
        // building the JSON throws, the result is also "".
        if (TextUtils.isEmpty(job) || TextUtils.isEmpty(level) || TextUtils.isEmpty(img)) {
            return "";
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("job", job);
            jsonObject.put("level", level);
            jsonObject.put("img", img);
            return jsonObject.toString();
        } catch (Exception e) {
            e.getLocalizedMessage();
        }

        return "";
    }

    public int getBatteryPct() {
        EMALog.i("getBatteryPct");
        // Reads the battery level with the stored activity as context and returns the int
        // unchanged.
        return EMAUtil.getBatteryPct(this.act);
    }

    public void restartApp() {
        EMALog.i("restartApp");
        EMAUtil.restartApp(this.act);
    }

    public String getVersion() {
        EMALog.i("getVersion");
        // The four getters below read values that SdkConfig already holds; they do not make
        // requests themselves.
        return SdkConfig.getInstance().getVersion();
    }

    public String getVersionNum() {
        EMALog.i("getVersionNum");
        return SdkConfig.getInstance().getVersionNum();
    }

    public String getStatus() {
        EMALog.i("getStatus");
        return SdkConfig.getInstance().getStatus();
    }

    public String getCdn() {
        EMALog.i("getCdn");
        return SdkConfig.getInstance().getCdn();
    }

    public String getResourceVersion() {
        return SdkConfig.getInstance().getResourceVersion();
    }

    public String getSystemName() {
        return EMAUtil.getOS();
    }

    public String getDeviceName() {
        return EMAUtil.getDeviceName();
    }

    public String getDeviceId() {
        // Needs initSDK to have run first, since the device id is read through the stored
        // activity.
        return EMAUtil.getDEVICE_ID(act);
    }

    public int getOpId() {
        return ResourceUtil.getOpId(act);
    }

    public String getTime() { return EMAUtil.getTimestamp(); }

    public String getClientIp() { return EMAUtil.getClientIp(); }

    public String getNoticeUrl() { return SdkConfig.getInstance().getNoticeUrl(); }

    public long getMaintainTime() { return SdkConfig.getInstance().getMaintainTime(); }

    public void refreshGameInfo(BaseCallBack callBack) {
        // Uses this class's own two-second onCheck, not EMAUtil.onCheck. That guard shares
        // firstTime with every other caller of the public onCheck, so one accepted call blocks the
        // other for two seconds.
        if (onCheck()) return;
        RefreshGameInfo.getInstance().refresh(this.act, callBack);
    }

    public void setLanguage(Activity activity, String langCode) {
        // A null or empty code is ignored and the current language is kept.
        if (TextUtils.isEmpty(langCode)) {
            return;
        }
        NEOChangeLanguage.setLanguage(activity, langCode);
    }

    public String getLanguage(Activity activity) {
        return NEOChangeLanguage.getLanguage(activity);
    }

    public void setCheckGoogleApi(boolean checkGoogleApi) {
        // Only records the flag in InitManager; the flag's effect happens there.
        InitManager.getInstance().setOpenGoogleApi(checkGoogleApi);
    }

    public void copyString(String str) {
        EMALog.i("copyString");
        EMAUtil.copyString(this.act, str);
    }

    public boolean openFBUrl(String fbUrl) {
        EMALog.i("openFBUrl");
        // Returns the boolean from EMAUtil.openFB as is.
        return EMAUtil.openFB(this.act, fbUrl);
    }
}
