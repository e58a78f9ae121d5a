/*
 * Reports a third-party sign-in: the user on success, a message on failure.
 */
package com.velrorex.oversea.sdk.module.login.newLogin.thirdLogin;

public interface LoginThirdCallback {
    void onSuccess(OAuthUser user);

    void onFilure(String msg);
}
