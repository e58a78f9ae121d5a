/*
 * Tests the account jobs that follow a login: logout, switching account, the periodic token check,
 * upgrading a guest to an email account, the support page, and the Firebase token sent with a
 * login. LoginTestBase supplies an initialised SDK, the events list that the InitCallBack methods
 * fill in order, and helpers that open screens and click views by their id names. next hands out
 * each event once and in order, so every assertion sees the next callback that fired. One test
 * swaps in its own HTTP server for the login request and points CheckUrl back at the platform
 * server afterwards.
 */
package com.velrorex.oversea.sdk.module.login;

import static com.pelvero.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;
import com.velrorex.oversea.sdk.base.CheckUrl;
import com.velrorex.oversea.sdk.base.push.NotificationUtil;
import com.velrorex.oversea.sdk.module.EMAManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Jobs 3-5 and the Firebase token: logout, switch account, token check, upgrade, support. */
@RunWith(RobolectricTestRunner.class)
public class LoginAccountTest extends LoginTestBase {

    /**
     * Clicks the guest button on a new login screen and waits for "login:5". It returns the user
     * that didLoginSuccess stored.
     */
    private UserInfo guestLogin() {
        click(openLogin(), "login_guest");
        assertEquals("login:5", next());
        return user;
    }

    @Test
    public void logoutAndSwitchAccount() throws Exception {
        UserInfo first = guestLogin();
        EMAManager.getInstance().logout();
        assertEquals("logout", next());
        assertFalse(EMAUser.getInstance().isLogin());
        // The server dropped the token too.
        await(() -> code(CheckUrl.getCheckTokenUrl(), first) == 101);

        guestLogin();
        // guestLogin has just called login, so the test waits out the debounce before switchAccout
        // opens the login screen again.
        pastDebounce();
        EMAManager.getInstance().switchAccout();
        // Logged out before the new login screen opens.
        assertEquals("logout", next());
        assertFalse(EMAUser.getInstance().isLogin());
        // start(game) builds the login screen that switchAccout started.
        click(start(game), "login_guest");
        assertEquals("login:5", next());
    }

    @Test
    public void tokenCheckEndsALoginTheServerNoLongerAccepts() throws Exception {
        guestLogin();
        // init's is_check_token is "1,30": a check every 30 s; an accepted token keeps the login.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, events.size());
        // Once the server rejects tokens, the next 30 s check ends the login with "checkLogout".
        server.invalidateTokens();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("checkLogout", next());
        assertFalse(EMAUser.getInstance().isLogin());
    }

    @Test
    public void upgradeTurnsTheGuestIntoAnEmailAccount() {
        guestLogin();
        upgrade("s1", "r1", "Hero", "up@mail.example");
        assertEquals("upgrade", next());
        UserInfo stored = EMAUser.getInstance().getUserLoginInfo(game);
        // The stored user now has type "0" and the upgrade email as its username.
        assertEquals("0", stored.getType());
        assertEquals("up@mail.example", stored.getUsername());
        // Again: the server answers 149 (already upgraded), a success too.
        Activity form = upgrade("s1", "r1", "Hero", "other@mail.example");
        assertEquals("upgrade", next());
        // Closing after the success reports nothing more.
        await(form::isFinishing);
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly three events: the login and the two upgrades, with nothing added when the form
        // closes.
        assertEquals(List.of("login:5", "upgrade", "upgrade"), events);
    }

    @Test
    public void refusedOrClosedUpgradeReportsFailure() throws Exception {
        // The email is registered first, so the upgrade is refused; the form stays open and shows
        // the server's message.
        register("taken@mail.example", "pw");
        guestLogin();
        Activity form = upgrade("s1", "r1", "Hero", "taken@mail.example");
        await(() -> "email already registered".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
        // Closing the refused form reports upgradeFail with code 20003.
        click(form, "close_update");
        assertEquals("upgradeFail:20003", next());

        // Without any role the form refuses and closes.
        form = upgrade("", "", "", "free@mail.example");
        // Empty server, role id and role name make the form show ema_errortext and close with the
        // same failure code.
        assertEquals(string(form, "ema_errortext"), ShadowToast.getTextOfLatestToast());
        assertEquals("upgradeFail:20003", next());
    }

    @Test
    public void supportPageOpensForTheRoleAndServer() {
        UserInfo guest = guestLogin();
        EMAManager.getInstance().openSupport("r7", "Hero", "s3", "Server 3");
        Activity page = start(game);
        Uri url = Uri.parse(shadowOf((WebView) view(page, "support_web")).getLastLoadedUrl());
        // Without its query, the loaded url is the server url plus "/support"; the query carries
        // the role, the server and the guest's account.
        assertEquals(server.url() + "/support", url.buildUpon().clearQuery().build().toString());
        assertEquals("r7", url.getQueryParameter("role_id"));
        assertEquals("s3", url.getQueryParameter("server_id"));
        assertEquals(guest.getAccount(), url.getQueryParameter("account"));
    }

    @Test
    public void loginSendsTheFirebaseToken() throws Exception {
        AtomicReference<String> sent = new AtomicReference<>();
        // Port 0 makes the system pick a free port, which is read back from getAddress.
        HttpServer platform = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        platform.createContext("/user/login", ex -> {
            // Stores the URL-decoded form body, then answers a fixed login reply with type "5", so
            // guestLogin still sees "login:5".
            sent.set(URLDecoder.decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), StandardCharsets.UTF_8));
            byte[] body = "{\"code\":0,\"msg\":\"ok\",\"data\":{\"account\":\"a1\",\"token\":\"t1\",\"type\":\"5\"}}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        platform.start();
        // Every SDK request now goes to this server; the finally block points CheckUrl back at the
        // platform server for the requests that follow.
        CheckUrl.setServerUrl("http://127.0.0.1:" + platform.getAddress().getPort());
        try {
            guestLogin();
        } finally {
            platform.stop(0);
            CheckUrl.setServerUrl(server.url());
        }
        // initSuccess set the token from Firebase.
        String token = NotificationUtil.getInstance().getFireBaseTokenId();
        assertTrue(token.length() > 0);
        // Wrapping the body in "&" makes only a whole parameter match:
        // "a=1&firebase_instance_id=T" becomes "&a=1&firebase_instance_id=T&", which contains
        // "&firebase_instance_id=T&", but a value T2 would not match. On failure the message is
        // the body that was sent.
        assertTrue(sent.get(), ("&" + sent.get() + "&").contains("&firebase_instance_id=" + token + "&"));
    }

    /** The game asks for an upgrade of the role; fills in and sends the form. */
    private Activity upgrade(String serverId, String roleId, String roleName, String email) {
        // updateUserInfo starts the upgrade form for the given role, and start(game) builds it.
        EMAManager.getInstance().updateUserInfo(serverId, roleId, roleName, "");
        Activity form = start(game);
        type(form, "sign_email", email);
        type(form, "sign_password", "pw-up");
        click(form, "update_confirm");
        // The form is returned so callers can wait for it to finish or close it.
        return form;
    }

    /**
     * Returns the server's code, or -1 on any failure, so it can be polled inside await.
     */
    private static int code(String url, UserInfo user) {
        try {
            return LoginManager.post(url, user).getInt("code");
        } catch (Exception e) {
            return -1;
        }
    }
}
