/*
 * Listener receiving product strings as a list, or an error code and message.
 */
package com.velrorex.oversea.sdk.callback;

import java.util.List;

public interface ProductListCallBack {
    void didSuccess(List<String> products);

    void didError(int code, String msg);
}
