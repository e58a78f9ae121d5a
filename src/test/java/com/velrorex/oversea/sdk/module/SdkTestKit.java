package com.velrorex.oversea.sdk.module;

import static com.pelvero.TestSupport.await;

import android.app.Activity;
import android.content.Context;

import com.pelvero.TestSupport;
import com.velrorex.oversea.sdk.base.CheckUrl;
import com.velrorex.oversea.sdk.base.http.HttpRequestor;
import com.velrorex.oversea.sdk.callback.InitCallBack;
import com.velrorex.oversea.sdk.config.SdkConfig;
import com.velrorex.oversea.sdk.module.login.EMAUser;

import org.robolectric.Robolectric;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** For the module tests: callbacks that record their calls, init, a guest login and ids by name. */
public final class SdkTestKit {
    private SdkTestKit() {
    }

    /** A callback that adds each call to calls as "name" or "name[args]". */
    public static <T> T recorder(Class<T> type, List<String> calls) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, m, args) -> {
            calls.add(m.getName() + (args == null ? "" : Arrays.toString(args)));
            return null;
        }));
    }

    /** A game activity on which the SDK was initialised (EMAManager.initSDK), init's calls recorded. */
    public static Activity initSdk(List<String> calls) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EMAManager.getInstance().initSDK(activity, TestSupport.SECRET, 0, 1, recorder(InitCallBack.class, calls));
        await(() -> calls.contains("didRegisterSDKSuccess"));
        return activity;
    }

    /** Logs a new guest in as the login screen does with the server's reply (EMAUser.setLoginInfo). */
    public static void loginGuest(Activity activity, String deviceId) throws Exception {
        String reply = new HttpRequestor().doPost(CheckUrl.checkLogin(), Map.of("client_id",
                SdkConfig.getInstance().getClient_id(), "username", deviceId, "user_type", "5"));
        EMAUser.getInstance().setLoginInfo(activity, reply);
    }

    /** The id of that name. */
    public static int id(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
