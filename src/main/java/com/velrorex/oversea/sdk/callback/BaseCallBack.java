/*
 * Success-or-failure listener; BindEmailView and ClaimRewardView report server codes through it.
 */
package com.velrorex.oversea.sdk.callback;


public interface BaseCallBack {
    void didSuccess();

    void didFail(int code, String msg);
}
