// Stand-in for the Play billing service: only the members this project calls, written from their callers.
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/**
 * Stand-in for the Play Store's billing service (bound with action
 * com.android.vending.billing.InAppBillingService.BIND). It answers unpaid: it owns nothing, lists
 * details for the ids asked, and its buy screen (PurchaseActivity) ends cancelled. Only a subclass
 * in test code may override paid(): then a purchase succeeds and stays owned until consumed.
 */
public class BillingServiceStandIn extends Service {

    /** The service the buy screen asks, set when a service is created. */
    private static volatile BillingServiceStandIn current;
    /** Owned purchases by token: sku, type, purchase data, signature. */
    private final Map<String, String[]> owned = new LinkedHashMap<>();

    /**
     * Whether purchases are paid. Only test code may override this.
     */
    protected boolean paid() {
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        current = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            Bundle reply = new Bundle();
            ArrayList<String> ids = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
            if (ids == null) {
                reply.putInt("RESPONSE_CODE", 5);
                return reply;
            }
            ArrayList<String> details = new ArrayList<>();
            try {
                // Every product this store sells is a one-time ("inapp") product; it has no subscriptions.
                for (String id : "subs".equals(type) ? new ArrayList<String>() : ids) {
                    details.add(new JSONObject().put("productId", id).put("type", type).put("price", "$0.99")
                            .put("price_amount_micros", 990000).put("price_currency_code", "USD")
                            .put("title", id).put("description", id).toString());
                }
            } catch (JSONException e) {
                reply.putInt("RESPONSE_CODE", 6);
                return reply;
            }
            reply.putInt("RESPONSE_CODE", 0);
            reply.putStringArrayList("DETAILS_LIST", details);
            return reply;
        }

        /**
         * 7 (already owned) while a purchase of the sku is unconsumed, else a buy intent.
         */
        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle reply = new Bundle();
            synchronized (owned) {
                for (String[] purchase : owned.values()) {
                    if (purchase[0].equals(sku)) {
                        reply.putInt("RESPONSE_CODE", 7);
                        return reply;
                    }
                }
            }
            Intent buy = new Intent(BillingServiceStandIn.this, PurchaseActivity.class)
                    .putExtra("sku", sku).putExtra("type", type)
                    .putExtra("payload", developerPayload).putExtra("package", packageName);
            reply.putInt("RESPONSE_CODE", 0);
            // A request code of its own per order, so that an earlier buy intent keeps its extras.
            reply.putParcelable("BUY_INTENT", PendingIntent.getActivity(BillingServiceStandIn.this, Objects.hash(sku, developerPayload), buy,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            return reply;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> skus = new ArrayList<>();
            ArrayList<String> data = new ArrayList<>();
            ArrayList<String> signatures = new ArrayList<>();
            synchronized (owned) {
                for (String[] purchase : owned.values()) {
                    if (purchase[1].equals(type)) {
                        skus.add(purchase[0]);
                        data.add(purchase[2]);
                        signatures.add(purchase[3]);
                    }
                }
            }
            Bundle reply = new Bundle();
            reply.putInt("RESPONSE_CODE", 0);
            reply.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
            reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            reply.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            reply.putString("INAPP_CONTINUATION_TOKEN", null);
            return reply;
        }

        /**
         * 0 for a token of an owned purchase (which is then gone), else 8 (not owned).
         */
        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            synchronized (owned) {
                return owned.remove(purchaseToken) != null ? 0 : 8;
            }
        }
    };

    /**
     * Records a paid purchase and returns its data and signature.
     */
    private String[] purchase(Intent buy) throws JSONException {
        String token = UUID.randomUUID().toString();
        String data = new JSONObject()
                .put("orderId", "GPA.0000-" + (UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE))
                .put("packageName", buy.getStringExtra("package"))
                .put("productId", buy.getStringExtra("sku"))
                .put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", 0)
                .put("developerPayload", buy.getStringExtra("payload"))
                .put("purchaseToken", token).toString();
        String[] purchase = {buy.getStringExtra("sku"), buy.getStringExtra("type"), data,
                UUID.nameUUIDFromBytes(("signed " + data).getBytes()).toString()};
        synchronized (owned) {
            owned.put(token, purchase);
        }
        return purchase;
    }

    /**
     * The buy screen: it closes at once, cancelled by the user (RESPONSE_CODE 1), or, when the
     * service is paid, with the purchase (RESPONSE_CODE 0, INAPP_PURCHASE_DATA, INAPP_DATA_SIGNATURE).
     */
    public static class PurchaseActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            BillingServiceStandIn service = current;
            Intent result = new Intent().putExtra("RESPONSE_CODE", 1);
            int resultCode = RESULT_CANCELED;
            if (service != null && service.paid()) {
                try {
                    String[] purchase = service.purchase(getIntent());
                    result.putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchase[2])
                            .putExtra("INAPP_DATA_SIGNATURE", purchase[3]);
                    resultCode = RESULT_OK;
                } catch (JSONException e) {
                    result.putExtra("RESPONSE_CODE", 6);
                }
            }
            System.out.println("[billing] purchase " + getIntent().getStringExtra("sku") + " -> " + result.getIntExtra("RESPONSE_CODE", -1));
            setResult(resultCode, result);
            finish();
        }
    }
}
