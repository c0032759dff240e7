/*
 * Adapts a TTRewardVideoAd and its request id to Ad. The cpm comes from the mediation manager's
 * shown ecpm, converted by ReportHelper.toCpmInt, and falls back to 0 when any link in that chain
 * is null. destroy releases only the mediation manager.
 */
package com.welveno.android.ad.core.reward

import android.view.View
import androidx.annotation.RestrictTo
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.welveno.android.ad.core.Ad
import com.welveno.android.ad.repository.ReportHelper

@RestrictTo(RestrictTo.Scope.LIBRARY)
class RewardAd(val nativeAd: TTRewardVideoAd, private val reqId: String) : Ad {

      override val requestId: String get() {
            return reqId
      }

      override val adView: View? get() {
            return null
      }

      override val cpm: Int get() {
            return nativeAd.mediationManager?.showEcpm?.ecpm?.let { ReportHelper.toCpmInt(it) }
                ?: 0
      }

      override fun destroy() {
            nativeAd.mediationManager?.destroy()
      }
}
