/*
 * Share result listener with separate outcomes for success, cancel and error.
 */
package com.velrorex.oversea.sdk.callback;


public interface EMAShareCallBack {
    void didSuccess();

    void didCanel();

    void didError(String msg);
}
