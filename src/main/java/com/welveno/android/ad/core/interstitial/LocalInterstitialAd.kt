/*
 * Holds a locally served insert ad's data as an Ad with an empty request id, no embeddable view
 * and nothing to release.
 */
package com.welveno.android.ad.core.interstitial

import android.view.View
import androidx.annotation.RestrictTo
import com.welveno.android.ad.core.Ad
import com.welveno.android.ad.repository.model.InsertBean

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class LocalInterstitialAd(val adBean: InsertBean) : Ad {

    override val requestId: String
        get() = ""

    override fun destroy() {
        // ignore
    }

    override val adView: View? get() {
        return null
    }
}
