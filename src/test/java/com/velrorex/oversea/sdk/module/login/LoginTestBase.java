package com.velrorex.oversea.sdk.module.login;

import static com.pelvero.TestSupport.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pelvero.TestSupport;
import com.velrorex.oversea.sdk.base.ResourceUtil;
import com.velrorex.oversea.sdk.base.http.HttpRequestor;
import com.velrorex.oversea.sdk.callback.InitCallBack;
import com.velrorex.oversea.sdk.module.EMAManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import platform.PlatformServer;

/** The game's side for the login tests: init through EMAManager, its events, and screen helpers. */
public abstract class LoginTestBase implements InitCallBack {
    protected PlatformServer server;
    protected Activity game;
    /** The InitCallBack events in order: "login:<type>", "loginFail:<code>", "logout", ... */
    protected final List<String> events = new CopyOnWriteArrayList<>();
    protected volatile UserInfo user;
    private int seen;

    @Before
    public void initSdk() throws Exception {
        server = TestSupport.startPlatform();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        EMAManager.getInstance().initSDK(game, TestSupport.SECRET, 0, 1, this);
        await(() -> events.contains("init"));
        events.clear();
        seen = 0;
    }

    @After
    public void stopServer() {
        EMAManager.getInstance().logout();
        server.stop();
    }

    /** The game asks for the login (past the SDK's 2-second debounce); returns the login screen. */
    protected Activity openLogin() {
        pastDebounce();
        EMAManager.getInstance().login();
        return start(game);
    }

    /** Waits until the SDK's debounce (EMAUtil.onCheck, 2 s) lets the next login call through. */
    protected static void pastDebounce() {
        try {
            // Other test classes in this process also pass the debounce, so wait it out in full.
            Thread.sleep(2100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Builds the activity that from started last. */
    protected static Activity start(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static <T extends View> T view(Activity act, String id) {
        return act.findViewById(ResourceUtil.getInstance(act).getIdentifier(id, "id"));
    }

    protected static <T extends View> T view(View parent, Activity act, String id) {
        return parent.findViewById(ResourceUtil.getInstance(act).getIdentifier(id, "id"));
    }

    protected static String string(Activity act, String name) {
        return ResourceUtil.getInstance(act).getString(name);
    }

    protected static void click(Activity act, String id) {
        view(act, id).performClick();
    }

    protected static void type(Activity act, String id, String text) {
        ((TextView) view(act, id)).setText(text);
    }

    /** Waits for the next event not yet seen and returns it. */
    protected String next() {
        await(() -> events.size() > seen);
        return events.get(seen++);
    }

    /** An email account made on the server directly (an unsigned request). */
    protected void register(String email, String password) throws Exception {
        new HttpRequestor().doPost(server.url() + "/user/register", Map.of("username", email, "password", password));
    }

    @Override
    public void didRegisterSDKSuccess() {
        events.add("init");
    }

    @Override
    public void didRegisterSDKFail(int code, String msg) {
        events.add("initFail:" + code);
    }

    @Override
    public void didLoginSuccess(UserInfo userInfo) {
        user = userInfo;
        events.add("login:" + userInfo.getType());
    }

    @Override
    public void didLoginFail(int code, String msg) {
        events.add("loginFail:" + code);
    }

    @Override
    public void didUpgradeSuccess() {
        events.add("upgrade");
    }

    @Override
    public void didUpgradeFail(int code, String msg) {
        events.add("upgradeFail:" + code);
    }

    @Override
    public void didLogoutSuccess() {
        events.add("logout");
    }

    @Override
    public void didCheeckLogoutSuccess() {
        events.add("checkLogout");
    }
}
