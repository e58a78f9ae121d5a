/*
 * Listener for a server connection result: success, or an error code and message.
 */
package com.velrorex.oversea.sdk.callback;


public interface ConnectServersCallBack {
    void didSuccess();

    void didError(int code, String msg);
}
