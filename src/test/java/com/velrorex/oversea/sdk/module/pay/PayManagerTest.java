/*
 * Tests the game's pay flow against a local platform server that sells two products, with a
 * billing service bound through Robolectric. Each test first binds a billing service class, either
 * the unpaid BillingServiceStandIn or PaidBilling, and only then inits the SDK, because init binds
 * the service. It then logs in a guest, calls pay, and drives the billing screen, handing its
 * result to EMAManager.onActivityResult. Outcomes are read from three places: `calls` (filled by
 * the PayCallBack recorder), `server.orders()`, and the service's own getPurchases.
 */
package com.velrorex.oversea.sdk.module.pay;

import static com.pelvero.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.BillingServiceStandIn;
import com.android.vending.billing.IInAppBillingService;
import com.pelvero.TestSupport;
import com.velrorex.oversea.sdk.EMAOverseasSDK;
import com.velrorex.oversea.sdk.callback.PayCallBack;
import com.velrorex.oversea.sdk.callback.ProductListCallBack;
import com.velrorex.oversea.sdk.module.EMAManager;
import com.velrorex.oversea.sdk.module.SdkTestKit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import platform.PlatformServer;

/** Job 6: pay as the game asks for it (EMAOverseasSDK.pay), the product list and getSkuDetail. */
@RunWith(RobolectricTestRunner.class)
public class PayManagerTest {
    /** The billing stand-in made paid, as only test code may: its purchase screen ends paid. */
    public static class PaidBilling extends BillingServiceStandIn {
        /**
         * With this returning true, PurchaseActivity records a purchase and ends with RESULT_OK
         * and the purchase data and signature. The purchase stays owned until the SDK consumes its
         * token.
         */
        @Override
        protected boolean paid() {
            return true;
        }
    }

    private PlatformServer server;
    private Activity game;
    private IInAppBillingService billing;
    /**
     * A copy-on-write list, because callbacks can land on other threads while the test reads the
     * list inside await.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = TestSupport.startPlatform();
        // The order of adding is the order the product list reports, so gem_60 comes first in
        // productListCarriesSkuDetails.
        server.addProduct("gem_60", "0.99");
        server.addProduct("gem_300", "4.99");
    }

    @After
    public void stopServer() {
        // Ends the purchase poll that every billing result starts, so that it doesn't outlive the test.
        PayManager.getInstance().num = 20;
        server.stop();
    }

    /** Makes the billing service bindable as on a device, then inits the SDK (which binds it). */
    private void init(Class<? extends BillingServiceStandIn> type) {
        // The action and package must match the intent the SDK binds with, or the shadow
        // application has no binder to return for it.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        BillingServiceStandIn service = Robolectric.setupService(type);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName("com.android.vending", type.getName()), service.onBind(bind));
        // onBind always returns the same binder field, so this handle reaches the same `owned` map
        // the SDK uses. owned() can then check consumption without going through the SDK.
        billing = IInAppBillingService.Stub.asInterface(service.onBind(bind));
        // The init callbacks go to a throwaway list; only the pay callbacks in `calls` are
        // asserted.
        game = SdkTestKit.initSdk(new CopyOnWriteArrayList<>());
    }

    /** The game's purchase (UserSystemImpl.purchase), past the SDK's 2-second debounce (real time). */
    private void pay(String productId) throws InterruptedException {
        // The sleep is real time, not looper time, so that two pays in a row (as in
        // aSweepReportsEveryOwnedPurchase) are both let through.
        Thread.sleep(2100);
        // The HashMap copy makes the map mutable, since Map.of returns a map that throws on any
        // change. The values server_id, role_id and custom_data come back on the server's order.
        EMAOverseasSDK.getInstance().pay(new HashMap<>(Map.of("server_id", "s1", "quantity", "1", "product_id", productId,
                "role_id", "r1", "is_consume", "true", "custom_data", "cp-7")), SdkTestKit.recorder(PayCallBack.class, calls));
    }

    /** The billing screen that pay opened after {@code previous}. */
    private ShadowActivity.IntentSenderRequest billingRequest(ShadowActivity.IntentSenderRequest previous) {
        // The wait compares by identity against `previous`, because the shadow keeps returning the
        // last request until pay opens a new one. With null, any request ends the wait.
        await(() -> shadowOf(game).getLastIntentSenderRequest() != null && shadowOf(game).getLastIntentSenderRequest() != previous);
        return shadowOf(game).getLastIntentSenderRequest();
    }

    private static Activity runBillingScreen(ShadowActivity.IntentSenderRequest request) {
        // The sender wraps the PendingIntent from getBuyIntent, and its saved intent carries the
        // sku, type, payload and package extras that PurchaseActivity reads.
        Intent buy = shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent();
        // setup() runs onCreate, where the screen sets its result and finishes at once, so the
        // result is ready on return.
        return Robolectric.buildActivity(BillingServiceStandIn.PurchaseActivity.class, buy).setup().get();
    }

    /** Runs the billing screen that pay opened and hands its result to the SDK, as GYActivity does. */
    private void finishBillingScreen() {
        ShadowActivity.IntentSenderRequest request = billingRequest(null);
        Activity screen = runBillingScreen(request);
        // The original request code is passed back so that the SDK can match the result to its own
        // request.
        EMAManager.getInstance().onActivityResult(request.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private boolean owned() {
        try {
            // Queries with API version 3, type "inapp" and no continuation token. Something is
            // owned while the data list is non-empty, and the SDK's consume empties it.
            return !billing.getPurchases(3, game.getPackageName(), "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty();
        } catch (Exception e) {
            // Turns the checked remote exception into a test failure.
            throw new AssertionError(e);
        }
    }

    @Test
    public void refusedUnknownAndCancelledPurchases() throws Exception {
        init(BillingServiceStandIn.class);
        pay("gem_60");
        // Before login, pay fails synchronously with 100002, so no await is needed.
        assertEquals("didFail[100002, Not logged in!]", calls.remove(0));

        SdkTestKit.loginGuest(game, "pay-device");
        pay("gem_999");
        await(() -> !calls.isEmpty());
        // An unknown product fails with 40009 before any order is created on the server.
        assertTrue(calls.remove(0).startsWith("didFail[40009,"));
        assertTrue(server.orders().isEmpty());

        pay("gem_60");
        // The unpaid screen ends with RESULT_CANCELED and RESPONSE_CODE 1, which the SDK reports
        // as 40002.
        finishBillingScreen();
        assertEquals("[didFail[40002, purchase canceled]]", calls.toString());
        // The server learns of the cancellation asynchronously, so its order status is awaited
        // rather than read at once.
        await(() -> "cancelled".equals(server.orders().get(0).get("status")));
        Map<String, String> order = server.orders().get(0);
        assertEquals(Arrays.asList("gem_60", "s1", "r1", "cp-7"),
                Arrays.asList(order.get("product_id"), order.get("server_id"), order.get("role_id"), order.get("custom_data")));
    }

    @Test
    public void paidPurchaseIsNotifiedAndConsumed() throws Exception {
        init(PaidBilling.class);
        SdkTestKit.loginGuest(game, "pay-device");
        pay("gem_300");
        finishBillingScreen();
        // Waits for both the callback and the consume, so the purchase no longer appears in
        // getPurchases.
        await(() -> calls.contains("didSuccess") && !owned());
        // Passes with any number of didSuccess entries, but fails if any other call, such as
        // didFail, was recorded.
        assertTrue(calls.toString(), calls.stream().allMatch("didSuccess"::equals));
        Map<String, String> order = server.orders().get(0);
        assertEquals(Arrays.asList("paid", "gem_300"), Arrays.asList(order.get("status"), order.get("product_id")));
        // The order id carries the billing data's "GPA.0000-…" orderId, showing the server
        // received the purchase data.
        assertTrue(order.get("google_order_id").startsWith("GPA."));
    }

    @Test
    public void aSweepReportsEveryOwnedPurchase() throws Exception {
        init(PaidBilling.class);
        SdkTestKit.loginGuest(game, "pay-device");
        // Two purchases paid whose results never reached the SDK.
        pay("gem_60");
        ShadowActivity.IntentSenderRequest first = billingRequest(null);
        pay("gem_300");
        // Both billing screens are opened before either runs; `first` lets billingRequest wait for
        // the second request.
        ShadowActivity.IntentSenderRequest second = billingRequest(first);
        runBillingScreen(first);
        // The screens finish but their results are never handed to onActivityResult, so both
        // purchases sit owned and unreported.
        runBillingScreen(second);

        // Only this sweep can report the two purchases; the test waits for it to consume them all
        // and then for every order to be paid.
        PayManager.getInstance().getPurchases(0);
        await(() -> !owned());
        assertTrue(server.orders().toString(), server.orders().stream().allMatch(order -> "paid".equals(order.get("status"))));
    }

    @Test
    public void productListCarriesSkuDetails() throws Exception {
        init(BillingServiceStandIn.class);
        // Held in an AtomicReference because the callback may run on another thread.
        AtomicReference<List<String>> list = new AtomicReference<>();
        EMAOverseasSDK.getInstance().getProductList(new ProductListCallBack() {
            @Override
            public void didSuccess(List<String> products) {
                list.set(products);
            }

            @Override
            public void didError(int code, String msg) {
                calls.add("didError " + code);
            }
        });
        // Either outcome ends the wait, so an error stops early instead of waiting out the
        // timeout.
        await(() -> list.get() != null || !calls.isEmpty());
        assertEquals(2, list.get().size());
        JSONObject first = new JSONObject(list.get().get(0));
        assertEquals("gem_60", first.getString("productId"));
        // The price is the billing service's (it gives "$0.99" for every id), not the server's
        // "0.99".
        assertEquals("$0.99", first.getString("price"));

        // Returns synchronously; asking for one id yields exactly one detail.
        List<String> one = EMAManager.getInstance().getSkuDetail(Arrays.asList("gem_300"));
        assertEquals("gem_300", new JSONObject(one.get(0)).getString("productId"));
        assertEquals(1, one.size());
    }
}
