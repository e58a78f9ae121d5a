/*
 * Invite-code listener: a code with a count, exchange and verify success, or an error.
 */
package com.velrorex.oversea.sdk.callback;


public interface InviteCodeCallBack {
    void didInviteCodeSuccess(String code, int count);

    void didExchangeSuccess();

    void didVerifySuccess();

    void didError(int code, String msg);
}
