/*
 * Stand-in for Google Play Billing (com.android.billingclient.api.BillingClient). There is no Play
 * Store here, and the stand-in answers UNPAID: no purchase ever succeeds unless a test's own call
 * below sets it. Listeners are called on the main thread, as the real client does.
 *
 * Without test calls: startConnection -> OK; querySkuDetailsAsync -> OK with an empty list (nothing
 * on offer); launchBillingFlow -> BILLING_UNAVAILABLE, no purchase.
 *
 * Test hooks (static, for tests only; the app never calls them):
 *   BillingClient.testOfferSku(skuDetails)   querySkuDetailsAsync returns this offer when its sku is asked for.
 *   BillingClient.testSetPurchaseOutcome(c)  the next launchBillingFlow opens and ends with response code c;
 *                                            BillingResponseCode.OK buys the flow's sku (purchase state
 *                                            PURCHASED, not yet acknowledged).
 *   BillingClient.testReset()                forgets offers, the outcome and every purchase.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }

    private static final Map<String, SkuDetails> offeredSkus = new LinkedHashMap<>();
    private static final Map<String, Purchase> purchases = new LinkedHashMap<>();
    private static Integer purchaseOutcome;

    public static synchronized void testOfferSku(SkuDetails skuDetails) {
        offeredSkus.put(skuDetails.getSku(), skuDetails);
    }

    public static synchronized void testSetPurchaseOutcome(int responseCode) {
        purchaseOutcome = responseCode;
    }

    public static synchronized void testReset() {
        offeredSkus.clear();
        purchases.clear();
        purchaseOutcome = null;
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    public void startConnection(BillingClientStateListener listener) {
        ready = true;
        mainHandler.post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public void endConnection() {
        ready = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        if (!ready) {
            mainHandler.post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED), null));
            return;
        }
        List<SkuDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (String sku : params.getSkusList()) {
                SkuDetails details = offeredSkus.get(sku);
                if (details != null && (params.getSkuType() == null || params.getSkuType().equals(details.getType())
                        || details.getType().isEmpty())) {
                    found.add(details);
                }
            }
        }
        mainHandler.post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.OK), found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        final Integer outcome;
        synchronized (BillingClient.class) {
            outcome = purchaseOutcome;
            purchaseOutcome = null;
        }
        if (outcome == null) {
            return result(BillingResponseCode.BILLING_UNAVAILABLE);
        }
        List<Purchase> bought = null;
        if (outcome == BillingResponseCode.OK) {
            String sku = params.getSkuDetails().getSku();
            try {
                JSONObject json = new JSONObject();
                json.put("orderId", "test-order-" + sku);
                json.put("productId", sku);
                json.put("purchaseToken", "test-token-" + sku);
                json.put("purchaseState", Purchase.PurchaseState.PURCHASED);
                json.put("acknowledged", false);
                Purchase purchase = new Purchase(json.toString(), "");
                synchronized (BillingClient.class) {
                    purchases.put(purchase.getPurchaseToken(), purchase);
                }
                bought = Collections.singletonList(purchase);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        final List<Purchase> delivered = bought;
        mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(result(outcome), delivered));
        return result(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        synchronized (BillingClient.class) {
            Purchase purchase = purchases.get(params.getPurchaseToken());
            if (purchase != null) {
                try {
                    JSONObject json = new JSONObject(purchase.getOriginalJson());
                    json.put("acknowledged", true);
                    purchases.put(params.getPurchaseToken(), new Purchase(json.toString(), ""));
                    code = BillingResponseCode.OK;
                } catch (JSONException e) {
                    code = BillingResponseCode.ERROR;
                }
            }
        }
        final int answer = code;
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(result(answer)));
    }
}
