/*
 * Payment result listener: success, or a failure code and message.
 */
package com.velrorex.oversea.sdk.callback;


public interface PayCallBack {
    void didSuccess();

    void didFail(int code, String msg);
}
