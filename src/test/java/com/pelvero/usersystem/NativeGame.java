package com.pelvero.usersystem;

import static com.pelvero.TestSupport.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.BillingServiceStandIn;
import com.pelvero.GYActivity;
import com.pelvero.TestSupport;
import com.pelvero.usersystem.UserSystemConfig.USAction;
import com.velrorex.oversea.sdk.base.EMAUtil;
import com.velrorex.oversea.sdk.module.EMAManager;
import com.velrorex.oversea.sdk.module.login.EMALoginActivity;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import platform.PlatformServer;

/**
 * Plays the native layer: GYActivity with the platform stand-in and the billing stand-in bound as
 * on a device; calls on UserSystemBase.getInstance(); the game script's messages from the Lua bridge.
 */
final class NativeGame {
    final PlatformServer server = TestSupport.startPlatform();
    final ActivityController<GYActivity> controller;
    final GYActivity activity;
    private int read = Cocos2dxLuaJavaBridge.calls().size();

    NativeGame(Class<? extends BillingServiceStandIn> billing) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, billing),
                Robolectric.setupService(billing).onBind(bind));
        controller = Robolectric.buildActivity(GYActivity.class).setup();
        activity = controller.get();
    }

    NativeGame() throws Exception {
        this(BillingServiceStandIn.class);
    }

    static UserSystemBase bridge() {
        return UserSystemBase.getInstance();
    }

    /** initSDK, then its 1016 message. */
    JSONObject init() {
        bridge().initSDK();
        return next(USAction.kActionExtraApi, 1016);
    }

    /** login as a guest on the login screen that opens, then the kActionLogin message. */
    JSONObject login() throws Exception {
        open();
        bridge().login();
        EMALoginActivity screen = Robolectric.buildActivity(EMALoginActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        screen.findViewById(screen.getResources().getIdentifier("login_guest", "id", "com.pelvero")).performClick();
        return next(USAction.kActionLogin, 0);
    }

    /** The game's purchase of one product for role r1 on server s1 with custom data c1. */
    void purchase(String productId) throws Exception {
        open();
        bridge().purchase(new JSONObject().put("roleId", "r1").put("uServerId", "s1").put("productId", productId)
                .put("productCount", "1").put("customData", "c1"));
    }

    /** Plays the store's buy screen that the purchase opened, hands its result to GYActivity; the reply. */
    JSONObject buyScreen() {
        Intent[] buy = new Intent[1];
        await(() -> (buy[0] = shadowOf(activity).getNextStartedActivity()) != null);
        Activity screen = Robolectric.buildActivity(BillingServiceStandIn.PurchaseActivity.class, buy[0]).setup().get();
        shadowOf(activity).callOnActivityResult(shadowOf(activity).getLastIntentSenderRequest().requestCode,
                shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return next(USAction.kActionPurchase, 0);
    }

    /** extraAPI, then its reply: the next message of that type. */
    JSONObject ask(int flag, String msg) {
        bridge().extraAPI(flag, msg);
        return next(USAction.kActionExtraApi, flag);
    }

    /** The next message of the action (of kActionExtraApi: of this "type"), passing over others. */
    JSONObject next(USAction action, int type) {
        JSONObject[] found = new JSONObject[1];
        await(() -> {
            List<String[]> calls = Cocos2dxLuaJavaBridge.calls();
            while (found[0] == null && read < calls.size()) {
                JSONObject msg = msg(calls.get(read++)[1], action);
                if (msg != null && (action != USAction.kActionExtraApi || msg.optInt("type") == type)) {
                    found[0] = msg;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** How many messages came unread once the main looper and the GL thread are idle; they count as read. */
    int rest() {
        AtomicBoolean done = new AtomicBoolean();
        Cocos2dxGLSurfaceView.getInstance().queueEvent(() -> done.set(true));
        await(done::get);
        int unread = Cocos2dxLuaJavaBridge.calls().size() - read;
        read += unread;
        return unread;
    }

    /** The msg of a call to the game script when it has this action, else null ("" reads as {}). */
    private static JSONObject msg(String call, USAction action) {
        try {
            JSONObject message = new JSONObject(call);
            return message.getInt("action") != action.ordinal() ? null : new JSONObject(message.getString("msg").replaceAll("^$", "{}"));
        } catch (JSONException e) {
            throw new AssertionError(call, e);
        }
    }

    /** Opens the SDK's 2-second debounces (login and pay share one; they outlive a test). */
    static void open() throws Exception {
        Field last = EMAUtil.class.getDeclaredField("sLastCheck");
        last.setAccessible(true);
        last.setLong(null, 0);
        last = EMAManager.class.getDeclaredField("firstTime");
        last.setAccessible(true);
        last.setLong(EMAManager.getInstance(), 0);
    }
}
