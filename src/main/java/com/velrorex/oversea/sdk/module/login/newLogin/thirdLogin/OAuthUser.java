package com.velrorex.oversea.sdk.module.login.newLogin.thirdLogin;

/** A user signed in with a third party: the provider's user id and the login type sent as user_type. */
public class OAuthUser {
    private final String userId;
    private final String type;

    public OAuthUser(String userId, String type) {
        this.userId = userId;
        this.type = type;
    }

    public String getUserId() {
        return userId;
    }

    public String getType() {
        return type;
    }
}
