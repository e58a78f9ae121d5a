package com.velrorex.oversea.sdk.module.login.newLogin;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Map;

public class SaveUserInfo {
    private static final SaveUserInfo sInstance = new SaveUserInfo();

    public static SaveUserInfo getInstance() { return sInstance; }
    public void setAccountInfo(Activity activity, String email, String password, long time) { }
    public ArrayList<String> getAccountInfo(Activity activity, ArrayList<String> accounts) { return accounts; }
    public Map<String, ?> getAccountMap() { return null; }
    public void deletAccountInfo(Activity activity, String email) { }
    public void deletMap(String email) { }
}
