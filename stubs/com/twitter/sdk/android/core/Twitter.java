// Stand-in for Twitter Kit: only the members this project calls, written from their callers.
package com.twitter.sdk.android.core;

/**
 * Stand-in for Twitter Kit's Twitter: keeps the config. TwitterCore refuses to work before this
 * ran, as in the real kit.
 */
public class Twitter {

    static volatile TwitterConfig config;

    private Twitter() {
    }

    public static void initialize(TwitterConfig twitterConfig) {
        config = twitterConfig;
        System.out.println("[twitter] initialize key=" + (twitterConfig.authConfig == null ? null : twitterConfig.authConfig.getConsumerKey()));
    }
}
