/*
 * Drives the login activity that EMAManager.login starts, with clicks on views found by id name,
 * and checks the InitCallBack events, toasts and dialogs each screen gives. It covers guest login
 * and cancelling with back, sign-up gated by the terms checkbox, the email screen's saved-accounts
 * drop-down, refused logins and the captcha, the forgotten-password mail, and the three social
 * buttons. Each event is read once through next, so event assertions follow the order in which the
 * callbacks fired. user holds the last user that didLoginSuccess reported.
 */
package com.velrorex.oversea.sdk.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.SignInHubActivity;
import com.pelvero.TestSupport;
import com.velrorex.oversea.sdk.module.view.EMADialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Job 2: the login screens that EMAManager.login opens, driven by clicks. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest extends LoginTestBase {

    @Test
    public void guestLoginReportsTheServersUserAndBackCancels() {
        Activity login = openLogin();
        click(login, "login_guest");
        assertEquals("login:5", next());
        // The server's guest account starts with "acc" and comes with a token; the screen finishes
        // and the SDK counts as logged in.
        assertTrue(user.getAccount().startsWith("acc"));
        assertNotNull(user.getAccessToken());
        assertTrue(login.isFinishing());
        assertTrue(EMAUser.getInstance().isLogin());

        login = openLogin();
        // Pressing back on a new login screen cancels with loginFail:20002 and closes it.
        login.onBackPressed();
        assertEquals("loginFail:20002", next());
        assertTrue(login.isFinishing());
    }

    @Test
    public void signUpConfirmsOnlyOnceTheTermsAreTicked() {
        Activity login = openLogin();
        click(login, "login_neo");
        click(login, "sign_up");
        // Each terms link opens an EMADialog; the first is dismissed so the second can be checked
        // as the latest.
        click(login, "terms_text2");
        assertTrue(ShadowDialog.getLatestDialog() instanceof EMADialog);
        ShadowDialog.getLatestDialog().dismiss();
        click(login, "terms_text4");
        assertTrue(ShadowDialog.getLatestDialog() instanceof EMADialog);
        type(login, "sign_email", "new.mail.example");
        type(login, "sign_password", "secret1");
        // With the box unticked, confirm shows no toast at all, not even the ema_not_email toast
        // that this address without "@" gets once the box is ticked.
        click(login, "confirm");
        assertNull(ShadowToast.getTextOfLatestToast());

        ((CheckBox) view(login, "checkBox")).setChecked(true);
        click(login, "confirm");
        assertEquals(string(login, "ema_not_email"), ShadowToast.getTextOfLatestToast());
        type(login, "sign_email", "new@mail.example");
        click(login, "confirm");
        // A sign-up logs in at once as type 0, the email account type.
        assertEquals("login:0", next());
        assertEquals("new@mail.example", user.getUsername());
    }

    @Test
    public void emailLoginRemembersAccountsInTheDropDown() throws Exception {
        register("a@mail.example", "pw-a");
        register("b@mail.example", "pw-b");
        // Account a is saved with "remember" ticked and b without, which is why b's password field
        // later shows empty while a's fills in.
        emailLogin(openLogin(), "a@mail.example", "pw-a", true);
        emailLogin(openLogin(), "b@mail.example", "pw-b", false);

        Activity login = openLogin();
        click(login, "login_neo");
        // The email screen starts with the last account used, b, and with an empty password.
        assertEquals("b@mail.example", text(login, "neo_email"));
        assertEquals("", text(login, "neo_password"));
        ListView list = dropDown(login);
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is a, behind the most recent b; clicking it fills a's email and the remembered
        // password.
        list.getAdapter().getView(1, null, list).performClick();
        assertEquals("a@mail.example", text(login, "neo_email"));
        assertEquals("pw-a", text(login, "neo_password"));

        list = dropDown(login);
        // Once a has been picked, it heads the list.
        assertEquals("a@mail.example", list.getAdapter().getItem(0));
        // Deleting another account takes it off the list at once and leaves the fields.
        View row = list.getAdapter().getView(1, null, list);
        // Deleting row 1 removes b from the list but leaves a's email in the fields.
        view(row, login, "input_selectitem_delete").performClick();
        assertEquals("a@mail.example", text(login, "neo_email"));
        list = dropDown(login);
        assertEquals(1, list.getAdapter().getCount());
        // The deletion is kept: going back and reopening the email screen still lists one account.
        click(login, "back_login");
        click(login, "login_neo");
        assertEquals(1, dropDown(login).getAdapter().getCount());
        // Deleting the shown account empties the fields.
        list = dropDown(login);
        // Deleting the account that is shown also clears the email field.
        view(list.getAdapter().getView(0, null, list), login, "input_selectitem_delete").performClick();
        assertEquals("", text(login, "neo_email"));
    }

    @Test
    public void refusedLoginsShowTheirMessageAndTheCaptcha() throws Exception {
        register("c@mail.example", "right");
        Activity login = openLogin();
        click(login, "login_neo");
        // Empty fields toast ema_account_null, and an address without "@" toasts ema_not_email.
        click(login, "log_in_neo");
        assertEquals(string(login, "ema_account_null"), ShadowToast.getTextOfLatestToast());
        type(login, "neo_email", "c.mail.example");
        type(login, "neo_password", "wrong");
        click(login, "log_in_neo");
        assertEquals(string(login, "ema_not_email"), ShadowToast.getTextOfLatestToast());

        type(login, "neo_email", "c@mail.example");
        click(login, "log_in_neo");
        // The refusal comes from the server asynchronously, so the test waits for the captcha view
        // to show, then checks the server's message and the picture.
        TestSupport.await(() -> view(login, "code_view").getVisibility() == View.VISIBLE);
        assertEquals("wrong account or password", ShadowToast.getTextOfLatestToast());
        assertNotNull(((ImageView) view(login, "code_view")).getDrawable());
        // From now on the right password also needs the code in the picture.
        type(login, "neo_password", "right");
        // server.captcha gives the code for that account; without it even the right password is
        // refused.
        type(login, "verify_code", server.captcha("c@mail.example"));
        click(login, "log_in_neo");
        assertEquals("login:0", next());
    }

    @Test
    public void forgotPasswordMailsANewOne() throws Exception {
        register("d@mail.example", "old");
        Activity login = openLogin();
        click(login, "login_neo");
        click(login, "forgot");
        click(login, "forgot_send");
        assertEquals(string(login, "ema_email_null"), ShadowToast.getTextOfLatestToast());
        type(login, "forgotemail", "d.mail.example");
        click(login, "forgot_send");
        assertEquals(string(login, "ema_not_email"), ShadowToast.getTextOfLatestToast());
        type(login, "forgotemail", "nobody@mail.example");
        click(login, "forgot_send");
        // A well-formed but unknown address is refused by the server, so the test waits for the
        // server's message as a toast.
        TestSupport.await(() -> "unknown email".equals(ShadowToast.getTextOfLatestToast()));

        type(login, "forgotemail", "d@mail.example");
        click(login, "forgot_send");
        // The success view only exists once the server's reply has arrived, so the test waits for
        // it.
        TestSupport.await(() -> view(login, "forgotok_email") != null);
        assertEquals("d@mail.example", text(login, "forgotok_email"));
        // The first mail in the outbox goes to d, and its code works as the new password for the
        // email login.
        Map<String, String> mail = server.outbox().get(0);
        assertEquals("d@mail.example", mail.get("to"));
        click(login, "back_forgot_ok");
        emailLogin(login, "d@mail.example", mail.get("code"), false);
    }

    @Test
    public void facebookGoogleAndTwitterLogins() {
        click(openLogin(), "login_fb");
        // The Facebook button reports type 1 straight away, with no extra activity.
        assertEquals("login:1", next());
        String facebook = user.getAccount();

        Activity login = openLogin();
        click(login, "login_gg");
        // Google sign-in starts SignInHubActivity for a result. The test builds that activity and
        // hands its result code and intent back to the login screen, which then reports type 2.
        ShadowActivity.IntentForResult signIn = shadowOf(login).getNextStartedActivityForResult();
        Activity hub = Robolectric.buildActivity(SignInHubActivity.class, signIn.intent).setup().get();
        shadowOf(login).receiveResult(signIn.intent, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
        assertEquals("login:2", next());
        String google = user.getAccount();

        click(openLogin(), "login_tw");
        assertEquals("login:3", next());
        // Twitter reports type 3; the three logins each give a different account.
        assertNotEquals(facebook, google);
        assertNotEquals(google, user.getAccount());
    }

    /** Logs in on the email screen (opened from the login screen when needed). */
    private void emailLogin(Activity login, String email, String password, boolean remember) {
        // neo_email only exists once the email screen is shown, so it is opened from the first
        // login page when missing.
        if (view(login, "neo_email") == null) {
            click(login, "login_neo");
        }
        type(login, "neo_email", email);
        type(login, "neo_password", password);
        ((CheckBox) view(login, "checkBoxneo")).setChecked(remember);
        click(login, "log_in_neo");
        assertEquals("login:0", next());
        assertEquals(email, user.getUsername());
    }

    /** Opens the saved-accounts drop-down; returns its list. */
    private static ListView dropDown(Activity login) {
        click(login, "input_arrow");
        // The list sits in a popup window, not in the activity's views, so it is looked up in the
        // latest popup's content view.
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        return view(content, login, "input_select_list");
    }

    private static String text(Activity act, String id) {
        return ((TextView) view(act, id)).getText().toString();
    }
}
