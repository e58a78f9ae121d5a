/*
 * A single shared object through which the game reaches the SDK. Every public method passes its
 * arguments straight to the EMAManager instance, and the getters and checks return that manager's
 * result unchanged. The class keeps no state besides its singleton reference, and it adds no
 * ordering, threading or validation rules of its own. A few methods forward under another name:
 * registerSDK goes to initSDK, accountUpgrade to updateUserInfo, checkInciteVerify to
 * checkInciteCodeVerify and inciteExchange to inciteCodeExchange.
 */
package com.velrorex.oversea.sdk;

import android.app.Activity;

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
import com.velrorex.oversea.sdk.module.EMAManager;

import java.util.HashMap;

/**
 * The SDK's facade for the game. Each call hands its arguments on to EMAManager in the same
 * order.
 */
public class EMAOverseasSDK {
    /**
     * Created on the first getInstance call and never cleared or replaced in this class.
     */
    private static EMAOverseasSDK sInstance;

    /**
     * The method is synchronized, so two threads making the first call at the same moment still
     * share one instance; later calls take the lock but only read the field.
     */
    public static synchronized EMAOverseasSDK getInstance() {
        if (sInstance == null) {
            sInstance = new EMAOverseasSDK();
        }
        return sInstance;
    }

    /**
     * The manager is looked up on every call instead of being kept in a field, so each call uses
     * whatever EMAManager.getInstance returns at that moment.
     */
    private EMAManager manager() {
        return EMAManager.getInstance();
    }

    /**
     * The game-facing name registerSDK maps to initSDK; enTest and version are passed through
     * exactly as given, with no range check here.
     */
    public void registerSDK(Activity activity, String secret, int enTest, int version, InitCallBack initCallBack) {
        manager().initSDK(activity, secret, enTest, version, initCallBack);
    }

    public void login() {
        manager().login();
    }

    public void logout() {
        manager().logout();
    }

    public String getDeviceId() {
        return manager().getDeviceId();
    }

    public String getTime() {
        return manager().getTime();
    }

    public String getCdn() {
        return manager().getCdn();
    }

    public String getResourceVersion() {
        return manager().getResourceVersion();
    }

    public String getStatus() {
        return manager().getStatus();
    }

    public String getNoticeUrl() {
        return manager().getNoticeUrl();
    }

    public String getVersion() {
        return manager().getVersion();
    }

    public long getMaintainTime() {
        return manager().getMaintainTime();
    }

    /**
     * The same map object is handed on; this facade makes no copy of its own, so the caller's
     * later changes to it are not isolated here.
     */
    public void pay(HashMap<String, String> params, PayCallBack payCallBack) {
        manager().pay(params, payCallBack);
    }

    public void getProductList(ProductListCallBack productListCallBack) {
        manager().getProductList(productListCallBack);
    }

    public void getTranslation(String content, String target, TranslationCallBack translationCallBack) {
        manager().getTranslation(content, target, translationCallBack);
    }

    /**
     * All six role and server fields travel as strings in this order, so any number formatting of
     * job or level is up to the caller.
     */
    public void connectServer(String serverId, String roleId, String roleName, String job, String level, String img, ConnectServersCallBack callBack) {
        manager().connectServer(serverId, roleId, roleName, job, level, img, callBack);
    }

    /**
     * The public name differs, but serverId, roleId, roleName and customData keep their order into
     * updateUserInfo.
     */
    public void accountUpgrade(String serverId, String roleId, String roleName, String customData) {
        manager().updateUserInfo(serverId, roleId, roleName, customData);
    }

    public void exitGame(Activity activity) {
        manager().exitGame(activity);
    }

    /**
     * Here role comes before server, unlike connectServer, which takes serverId first; the order
     * is kept unchanged on the way through.
     */
    public void openSupport(String roleId, String roleName, String serverId, String serverName) {
        manager().openSupport(roleId, roleName, serverId, serverName);
    }

    /**
     * The manager's int is returned as is; this class gives its values no meaning.
     */
    public int checkGiftCode(String code, String serverId, String roleId) {
        return manager().checkGiftCode(code, serverId, roleId);
    }

    public void userRating() {
        manager().userRating();
    }

    /**
     * utc, page and limit arrive as strings and are neither parsed nor checked here.
     */
    public void fetchServers(String serverId, String utc, String columns, String page, String limit, FetchServersCallBack callBack) {
        manager().fetchServers(serverId, utc, columns, page, limit, callBack);
    }

    public void fetchNewServers(String columns, FetchNewServersCallBack callBack) {
        manager().fetchNewServers(columns, callBack);
    }

    public void fetchMyServers(String columns, FetchMyServersCallBack callBack) {
        manager().fetchMyServers(columns, callBack);
    }

    public void shareForThirdParty(int type, String url, String title, String quote, EMAShareCallBack callBack) {
        manager().shareForThirdParty(type, url, title, quote, callBack);
    }

    public void restartApp() {
        manager().restartApp();
    }

    public void openFBUrl(String url) {
        manager().openFBUrl(url);
    }

    public void operateServerData(String serverId, String roleId, String option) {
        manager().operateServerData(serverId, roleId, option);
    }

    /**
     * The Incite spelling is the public name; the call goes to getInciteCode with the same
     * arguments.
     */
    public void getInciteCode(String serverId, String roleId, InviteCodeCallBack callBack) {
        manager().getInciteCode(serverId, roleId, callBack);
    }

    /**
     * inviteCode, giftId, serverId and roleId keep their order into checkInciteCodeVerify.
     */
    public void checkInciteVerify(String inviteCode, String giftId, String serverId, String roleId, InviteCodeCallBack callBack) {
        manager().checkInciteCodeVerify(inviteCode, giftId, serverId, roleId, callBack);
    }

    /**
     * The same five arguments go, in the same order, to inciteCodeExchange.
     */
    public void inciteExchange(String inviteCode, String giftId, String serverId, String roleId, InviteCodeCallBack callBack) {
        manager().inciteCodeExchange(inviteCode, giftId, serverId, roleId, callBack);
    }

    public void bindInfo(String giftId, BaseCallBack callBack) {
        manager().bindInfo(giftId, callBack);
    }

    /**
     * Both isBind getters return the manager's current answer on each call; the facade caches
     * nothing.
     */
    public boolean isBindEmail() {
        return manager().isBindEmail();
    }

    public boolean isBindExchange() {
        return manager().isBindExchange();
    }

    public void bindEmail(BaseCallBack callBack) {
        manager().bindEmail(callBack);
    }

    public void claimReward(String serverId, String roleId, String giftId, BaseCallBack callBack) {
        manager().claimReward(serverId, roleId, giftId, callBack);
    }

    public void refreshGameInfo(BaseCallBack callBack) {
        manager().refreshGameInfo(callBack);
    }
}
