// Stand-in for Twitter Kit: only the members this project calls, written from their callers.
package com.twitter.sdk.android.core;

/**
 * Stand-in for Twitter Kit's Result.
 */
public class Result<T> {

    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
