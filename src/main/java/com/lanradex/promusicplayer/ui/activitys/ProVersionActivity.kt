/*
 * Sells the one-time "pro_version" product through the Play Billing library. The calls go in
 * order: onCreate connects, onBillingSetupFinished asks for the product, SkuDetailsListener fills
 * proSkuDetails, the buy button starts the purchase, and onPurchasesUpdated records and
 * acknowledges it. The client lives as long as the activity.
 */
package com.lanradex.promusicplayer.ui.activitys

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.ads.ui.AppResources
import app.ads.ui.SkuDetailsListener
import app.prefs.PreferenceStore
import app.resources.ViewIds
import best.audio.music.player.R
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams

/**
 * Shows the "pro_version" price and offers its purchase. PRO_VERSION is saved only for a purchase
 * the billing client reports as purchased.
 */
class ProVersionActivity : AppCompatActivity(), BillingClientStateListener, PurchasesUpdatedListener {

    /** Set by SkuDetailsListener once the price is known; buying waits for it. */
    var proSkuDetails: SkuDetails? = null
    private lateinit var billingClient: BillingClient

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pro_version)
        window.setBackgroundDrawableResource(AppResources.backgroundDrawable)
        findViewById<View>(ViewIds.img_close_layout_pro_version).setOnClickListener { onBackPressed() }
        // The library refuses to build a client without enablePendingPurchases; pending purchases
        // then reach onPurchasesUpdated and wait there until they are purchased.
        billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build()
        billingClient.startConnection(this)
        findViewById<View>(ViewIds.btn_buy_now).setOnClickListener {
            // Before the product details arrive, a tap does nothing.
            proSkuDetails?.let {
                billingClient.launchBillingFlow(this, BillingFlowParams.newBuilder().setSkuDetails(it).build())
            }
        }
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        // On any other result no details are fetched, so the buy button does nothing for the rest
        // of this visit.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            val params = SkuDetailsParams.newBuilder()
                .setSkusList(listOf("pro_version"))
                .setType(BillingClient.SkuType.INAPP)
                .build()
            billingClient.querySkuDetailsAsync(params, SkuDetailsListener(this))
        }
    }

    override fun onBillingServiceDisconnected() {
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        // A cancelled or failed purchase, or a null list, saves nothing.
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK || purchases == null) return
        for (purchase in purchases) {
            // A PENDING purchase fails this check and is saved only when a later update reports it
            // as purchased.
            if (purchase.sku == "pro_version" && purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                PreferenceStore.setPreference(this, "PRO_VERSION", true)
                // Play Billing reverses purchases that are never acknowledged, so an
                // unacknowledged one is acknowledged here.
                if (!purchase.isAcknowledged) {
                    val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
                    billingClient.acknowledgePurchase(params) {}
                }
            }
        }
    }

    override fun onDestroy() {
        // Closes the connection opened in onCreate before the activity goes away.
        billingClient.endConnection()
        super.onDestroy()
    }
}
