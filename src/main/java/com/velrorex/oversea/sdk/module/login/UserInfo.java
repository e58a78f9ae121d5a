package com.velrorex.oversea.sdk.module.login;

import org.json.JSONObject;

/**
 * The logged-in account, from the "data" of a login reply: account id, access token, login type
 * ("0" email, "5" guest, others third party), uid, user name, email and whether an email is bound.
 */
public class UserInfo {
    private final String account;
    private final String accessToken;
    private final String type;
    private final String uid;
    private final String username;
    private final String email;
    private final boolean isBind;

    public UserInfo(JSONObject data) {
        account = data.optString("account");
        accessToken = data.optString("token", null);
        type = data.optString("type");
        uid = data.optString("uid");
        username = data.optString("username");
        email = data.optString("email");
        isBind = data.optInt("is_bind") == 1;
    }

    public String getAccount() {
        return account;
    }

    /** Null when the reply carried no token (not logged in). */
    public String getAccessToken() {
        return accessToken;
    }

    public String getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
    }

    public boolean isBind() {
        return isBind;
    }
}
