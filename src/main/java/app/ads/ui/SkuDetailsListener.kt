/*
 * Handles the billing library's product details reply for ProVersionActivity. On a successful
 * query it finds the pro_version product, stores its details on the activity and shows its
 * localized price in tv_price.
 */
package app.ads.ui

import android.widget.TextView

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener

import com.lanradex.promusicplayer.ui.activitys.ProVersionActivity

class SkuDetailsListener(val activity: ProVersionActivity): SkuDetailsResponseListener {
    override fun onSkuDetailsResponse(result: BillingResult, skuDetailsList: MutableList<SkuDetails>?) {
        // response code 0 means the query succeeded
        if (result.responseCode == 0 && skuDetailsList != null) {
            for (details in skuDetailsList) {
                // Other skus are skipped. If none matches, proSkuDetails and the price text stay
                // as they were.
                if (details.sku == "pro_version") {
                    activity.proSkuDetails = details
                    activity.findViewById<TextView>(app.resources.ViewIds.tv_price).text = details.price
                }
            }
        }
    }
}
