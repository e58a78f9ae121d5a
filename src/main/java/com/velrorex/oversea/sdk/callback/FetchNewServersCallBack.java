/*
 * Listener receiving a JSON array of servers, or an error code and message.
 */
package com.velrorex.oversea.sdk.callback;

import org.json.JSONArray;

public interface FetchNewServersCallBack {
    void didSuccess(JSONArray servers);

    void didError(int code, String msg);
}
