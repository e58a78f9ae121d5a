package com.velrorex.oversea.sdk.module.login;

public class UserInfo {
    public String getAccount() { return null; }
    public String getAccessToken() { return null; }
    public String getType() { return null; }
}
