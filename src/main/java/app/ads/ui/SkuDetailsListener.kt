package app.ads.ui

import android.widget.TextView

import c.c.a.a.h_2
import c.c.a.a.k_2
import c.c.a.a.l_2

import com.lanradex.promusicplayer.ui.activitys.ProVersionActivity

class SkuDetailsListener(val activity: ProVersionActivity): l_2 {
    override fun a(result: h_2, skuDetailsList: MutableList<k_2>?) {
        // response code 0 means the query succeeded
        if (result.a == 0 && skuDetailsList != null) {
            for (details in skuDetailsList) {
                // Only the pro_version entry is kept; its price string goes straight into
                // tv_price.
                if (details.a() == "pro_version") {
                    activity.proSkuDetails = details
                    activity.findViewById<TextView>(app.resources.ViewIds.tv_price).text = details.b.optString("price")
                }
            }
        }
    }
}
