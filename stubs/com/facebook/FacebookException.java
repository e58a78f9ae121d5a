// Stand-in for the Facebook SDK: only the members this project calls, written from their callers.
package com.facebook;

/**
 * Stand-in for the Facebook SDK's FacebookException.
 */
public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
