package com.pelvero.usersystem;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands each message to the game script on the GL thread, one call carrying the action and the
 * JSON. Safe to call from any thread.
 */
public class UserSystemCallback {
    public static final String LUA_FUNCTION = "onUserSystemCallback";

    private static final UserSystemCallback sInstance = new UserSystemCallback();

    public static UserSystemCallback getInstance() {
        return sInstance;
    }

    public void nativeCallback(final UserSystemConfig.USAction action, final String json) {
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject message = new JSONObject();
                    message.put("action", action.ordinal());
                    message.put("msg", json);
                    Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(LUA_FUNCTION, message.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
