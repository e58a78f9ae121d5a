/*
 * Share result listener built on the Facebook SDK's Sharer result and FacebookException types.
 */
package com.velrorex.oversea.sdk.callback;

import com.facebook.FacebookException;
import com.facebook.share.Sharer;

public interface FBShareCallBack {
    void didSuccess(Sharer.Result result);

    void didCanel();

    void didError(FacebookException error);
}
