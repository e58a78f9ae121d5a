/*
 * Listener for the init flow: outcomes for registration, login (with UserInfo on success), upgrade
 * and logout, where each failure carries a code and message.
 */
package com.velrorex.oversea.sdk.callback;

import com.velrorex.oversea.sdk.module.login.UserInfo;

public interface InitCallBack {
    void didRegisterSDKSuccess();

    void didRegisterSDKFail(int code, String msg);

    void didLoginSuccess(UserInfo userInfo);

    void didLoginFail(int code, String msg);

    void didUpgradeSuccess();

    void didUpgradeFail(int code, String msg);

    void didLogoutSuccess();

    void didCheeckLogoutSuccess();
}
