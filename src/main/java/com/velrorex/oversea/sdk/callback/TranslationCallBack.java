/*
 * Listener receiving a translation result as JSON, or an error code and message.
 */
package com.velrorex.oversea.sdk.callback;

import org.json.JSONObject;

public interface TranslationCallBack {
    void didSuccess(JSONObject result);

    void didError(int code, String msg);
}
