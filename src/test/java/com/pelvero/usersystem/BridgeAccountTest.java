/*
 * Checks login, logout and purchase as the native layer calls them, through the NativeGame
 * harness, which owns the activity and the server. Replies the native side receives are read back
 * with next and buyScreen. rest is expected to be 0 when a call produced nothing. Every test has
 * to assign game first, because tearDown stops game.server.
 */
package com.pelvero.usersystem;

import static com.pelvero.usersystem.NativeGame.bridge;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;

import com.android.vending.billing.BillingServiceStandIn;
import com.pelvero.usersystem.UserSystemConfig.USAction;
import com.velrorex.oversea.sdk.module.login.EMAUser;
import com.velrorex.oversea.sdk.module.login.UserInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** Jobs 2 and 3: login, logout and purchase as the native layer calls them. */
@RunWith(RobolectricTestRunner.class)
public class BridgeAccountTest {
    /** The billing stand-in set to paid, as only test code may. */
    public static class PaidBilling extends BillingServiceStandIn {
        /**
         * Returning true makes the billing flow report the purchase as paid; NativeGame receives
         * the class and instantiates the billing with it.
         */
        @Override
        protected boolean paid() {
            return true;
        }
    }

    private NativeGame game;

    @After
    public void tearDown() {
        game.server.stop();
    }

    @Test
    public void loginSendsTheAccountWithTheManifestIdsThenLogout() throws Exception {
        // init must succeed before login does anything; the second test relies on this.
        game = new NativeGame();
        game.init();
        JSONObject login = game.login();

        // The account and token vary from run to run, so they are matched against the logged-in
        // user and then removed.
        UserInfo user = EMAUser.getInstance().getUserLoginInfo(null);
        assertEquals(user.getAccount(), login.getString("uid"));
        assertEquals(user.getAccessToken(), login.getString("tokenKey"));
        login.remove("uid");
        login.remove("tokenKey");
        // The rest is compared as exact text, so key order as well as the values from the manifest
        // must match.
        assertEquals("{\"us_type\":\"neoen\",\"typeDesc\":\"5\",\"EMA_GAME_ID\":1001,\"EMA_OP_ID\":2001,\"CHANNEL\":1,"
                + "\"CLIENT_ID\":\"local-client\",\"EMA_WHICH_ENVI\":\"production\"}", login.toString());

        // Logout replies with an empty object and leaves the SDK logged out.
        bridge().logout();
        assertEquals(0, game.next(USAction.kActionLogout, 0).length());
        assertFalse(EMAUser.getInstance().isLogin());
    }

    @Test
    public void loginBeforeASuccessfulInitDoesNothing() throws Exception {
        game = new NativeGame();
        // A login before any init is ignored; stopping the server then makes init fail with result
        // 0.
        bridge().login();
        game.server.stop();
        assertEquals(0, game.init().getInt("result"));
        NativeGame.open();
        // Even after open(), login after a failed init starts no activity and sends nothing.
        bridge().login();
        assertNull(shadowOf(game.activity).getNextStartedActivity());
        assertEquals(0, game.rest());
    }

    @Test
    public void paidPurchaseSendsResultOne() throws Exception {
        game = new NativeGame(PaidBilling.class);
        game.server.addProduct("gem_1", "0.99");
        game.init();
        game.login();
        game.purchase("gem_1");

        // With the paid override, the buy screen reports result 1.
        assertEquals("{\"result\":1}", game.buyScreen().toString());
        // Its progress dialog opened on the game, not on the login screen that has finished.
        assertSame(game.activity, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
        // The server records the order as paid, with the server, role and custom data that
        // purchase passed along.
        Map<String, String> order = game.server.orders().get(0);
        assertEquals("paid", order.get("status"));
        assertEquals("gem_1 s1 r1 c1", order.get("product_id") + " " + order.get("server_id") + " " + order.get("role_id") + " " + order.get("custom_data"));
    }

    @Test
    public void unpaidOrRefusedPurchaseSendsResultZeroAndAnIncompleteOneNothing() throws Exception {
        game = new NativeGame();
        game.server.addProduct("gem_1", "0.99");
        game.init();
        game.login();
        game.purchase("gem_1");
        // The default billing is not paid, so the same purchase reports result 0.
        assertEquals("{\"result\":0}", game.buyScreen().toString());
        game.purchase("unknown");
        // An unregistered product is refused with result 0 as well.
        assertEquals("{\"result\":0}", game.next(USAction.kActionPurchase, 0).toString());

        NativeGame.open();
        // This request carries only role, server, product and count, and the test expects nothing
        // to be sent back for it.
        bridge().purchase(new JSONObject().put("roleId", "r1").put("uServerId", "s1").put("productId", "gem_1").put("productCount", "1"));
        assertEquals(0, game.rest());
    }
}
