/*
 * Implements InitCallBack for tests that only need the registration outcome; the two register
 * methods record it and every other callback does nothing.
 */
package com.velrorex.oversea.sdk.base;

import com.velrorex.oversea.sdk.callback.InitCallBack;
import com.velrorex.oversea.sdk.module.login.UserInfo;

/** Records the init result: "success", or the failure code. */
class RecordingInit implements InitCallBack {
    /**
     * Volatile because it is written on the callback's thread and polled by await on the test
     * thread.
     */
    volatile String result;
    volatile String msg;

    @Override
    public void didRegisterSDKSuccess() {
        result = "success";
    }

    @Override
    public void didRegisterSDKFail(int code, String msg) {
        // msg is written before result, so once a reader sees a result the matching msg is already
        // visible.
        this.msg = msg;
        result = String.valueOf(code);
    }

    @Override
    public void didLoginSuccess(UserInfo userInfo) {
    }

    @Override
    public void didLoginFail(int code, String msg) {
    }

    @Override
    public void didUpgradeSuccess() {
    }

    @Override
    public void didUpgradeFail(int code, String msg) {
    }

    @Override
    public void didLogoutSuccess() {
    }

    @Override
    public void didCheeckLogoutSuccess() {
    }
}
