/*
 * Wraps a loaded full-screen video ad as an Ad that reports its shown eCPM, can be torn down, and
 * carries the request id used in reports.
 */
package com.welveno.android.ad.core.interstitial

import android.view.View
import androidx.annotation.RestrictTo
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.welveno.android.ad.core.Ad
import com.welveno.android.ad.repository.ReportHelper

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class InterstitialAd(
    val nativeAd: TTFullScreenVideoAd,
    val fullAd: Boolean,
    override val requestId: String
) : Ad {

    /**
     * Converted with ReportHelper.toCpmInt; 0 when the mediation manager, show eCPM or its value
     * is null.
     */
    override val cpm: Int
        get() = nativeAd.mediationManager?.showEcpm?.ecpm?.let { ReportHelper.toCpmInt(it) } ?: 0

    override fun destroy() {
        nativeAd.mediationManager?.destroy()
    }

    override val adView: View? get() {
        return null
    }

}
