/*
 * Shows a loaded full-screen video ad on the given activity and passes its show and close events
 * to the render callback. When the mediation manager reports the ad ready, the renderer registers
 * the interaction listener before showing the ad. That way show reporting and the floating bid
 * view are set up on display and removed on close.
 */
package com.welveno.android.ad.core.interstitial

import android.app.Activity
import androidx.annotation.RestrictTo
import com.welveno.android.ad.core.AdRenderCallback
import com.welveno.android.ad.core.AdRenderer
import com.welveno.android.ad.core.BidFloatManager
import com.welveno.android.ad.repository.ReportHelper
import com.welveno.android.ad.repository.localcache.AdConfigCache
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class InterstitialAdRenderer(private val activity: Activity) :
    AdRenderer<InterstitialAd, AdRenderCallback> {

    override fun render(ad: InterstitialAd, renderCallback: AdRenderCallback) {

        val interstitialAd = ad.nativeAd

        // An ad that is not ready is never shown and is reported straight back as closed, so the
        // callback gets the same end event either way.
        if (interstitialAd.mediationManager.isReady) {
            interstitialAd.setFullScreenVideoAdInteractionListener(object :
                TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
                override fun onAdShow() {
                    // Reports the shown eCPM both as a cpm record and as an AdShowed event for
                    // this request; both are skipped when there is no show eCPM.
                    interstitialAd.mediationManager?.showEcpm?.let {
                        val cpm = ReportHelper.toCpmInt(it.ecpm)
                        val type = if (ad.fullAd) {
                            ReportHelper.AdPositionType.Full
                        } else {
                            ReportHelper.AdPositionType.Interstitial
                        }
                        ReportHelper.reportCpm(it.sdkName ?: "", type, cpm)
                        ReportHelper.reportAdEvent(
                            ad.requestId,
                            ReportHelper.AdEventType.AdShowed,
                            it.sdkName ?: "",
                            type,
                            cpm
                        )
                    }

                    // 开启悬浮球
                    BidFloatManager.attachBidView(activity, AdConfigCache.businessId, true)
                    // Fires after reporting and attaching the bid view, with 0 width and height.
                    renderCallback.onAdShow(ad, 0, 0)
                }

                override fun onAdVideoBarClick() {
                    // ignore
                }

                override fun onAdClose() {
                    // 关闭悬浮球
                    BidFloatManager.removeBidView(activity)
                    // Closed is reported only from here or from the not-ready branch; skip and
                    // completion events do nothing.
                    renderCallback.onAdClosed(ad)
                }

                override fun onSkippedVideo() {
                    // ignore
                }

                override fun onVideoComplete() {
                    // ignore
                }
            })
            interstitialAd.showFullScreenVideoAd(activity)
        } else {
            renderCallback.onAdClosed(ad)
        }
    }
}
