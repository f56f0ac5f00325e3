// Stand-in for Google Play Billing (com.android.billingclient.api.SkuDetails): a product offer
// read from its JSON (keys "productId", "type", "price").
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String originalJson;
    private final JSONObject parsedJson;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        this.originalJson = jsonSkuDetails;
        this.parsedJson = new JSONObject(jsonSkuDetails);
    }

    public String getSku() {
        return parsedJson.optString("productId");
    }

    public String getType() {
        return parsedJson.optString("type");
    }

    public String getPrice() {
        return parsedJson.optString("price");
    }

    public String getOriginalJson() {
        return originalJson;
    }
}
