// Stand-in for Google Play Billing (com.android.billingclient.api.Purchase): a purchase read from
// its JSON (keys "productId", "purchaseToken", "purchaseState", "acknowledged").
// In this stand-in "purchaseState" holds a Purchase.PurchaseState value as is.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String originalJson;
    private final JSONObject parsedJson;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.parsedJson = new JSONObject(jsonPurchaseInfo);
    }

    public String getSku() {
        return parsedJson.optString("productId");
    }

    public String getPurchaseToken() {
        return parsedJson.optString("purchaseToken");
    }

    public int getPurchaseState() {
        return parsedJson.optInt("purchaseState", PurchaseState.UNSPECIFIED_STATE);
    }

    public boolean isAcknowledged() {
        return parsedJson.optBoolean("acknowledged", false);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;

        private PurchaseState() {
        }
    }
}
