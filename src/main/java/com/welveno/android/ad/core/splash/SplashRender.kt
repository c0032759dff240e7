/*
 * Shows a loaded splash ad in the given container and forwards its show, click and close events to
 * the caller's render callback. On show it also reports the mediation eCPM, tagged as a cold or
 * hot splash, before notifying the callback. The listener is set before the view is placed, so it
 * is attached even when the ad has no view.
 */
package com.welveno.android.ad.core.splash

import android.view.ViewGroup
import androidx.annotation.RestrictTo
import com.welveno.android.ad.core.AdRenderCallback
import com.welveno.android.ad.core.AdRenderer
import com.welveno.android.ad.repository.ReportHelper
import com.welveno.android.ad.utils.DisplayHelper
import com.bytedance.sdk.openadsdk.CSJSplashAd

@RestrictTo(RestrictTo.Scope.LIBRARY)
class SplashRender(private val adContainer: ViewGroup) :
    AdRenderer<SplashAd, AdRenderCallback> {
    override fun render(ad: SplashAd, renderCallback: AdRenderCallback) {
        ad.splashAd.setSplashAdListener(object : CSJSplashAd.SplashAdListener {
            override fun onSplashAdShow(csjSplashAd: CSJSplashAd) {
                // Reporting is skipped when mediation data is missing, but onAdShow below still
                // fires. Example: with coldLaunch false, the cpm and request id are reported under
                // ReSplash.
                ad.splashAd.mediationManager?.showEcpm?.let { showEcpm ->
                    val cpm = ReportHelper.toCpmInt(showEcpm.ecpm)
                    val splashType = if (ad.coldLaunch) {
                        ReportHelper.AdPositionType.Splash
                    } else {
                        ReportHelper.AdPositionType.ReSplash
                    }
                    ReportHelper.reportCpm(
                        showEcpm.sdkName.orEmpty(),
                        splashType,
                        cpm
                    )
                    ReportHelper.reportAdEvent(
                        ad.requestId,
                        ReportHelper.AdEventType.AdShowed,
                        showEcpm.sdkName.orEmpty(),
                        splashType,
                        cpm
                    )
                }
                renderCallback.onAdShow(ad, 0, 0)
            }

            override fun onSplashAdClick(csjSplashAd: CSJSplashAd) =
                renderCallback.onAdClicked(ad)

            override fun onSplashAdClose(csjSplashAd: CSJSplashAd, closeType: Int) =
                renderCallback.onAdClosed(ad)
        })

        // A null view ends rendering with the listener already set and the container left
        // unchanged.
        val adView = ad.adView ?: return

        //显示之前先从父布局移除
        DisplayHelper.removeFromParent(adView)

        // Clears earlier content so that the container holds only this ad.
        adContainer.removeAllViews()
        adContainer.addView(adView)
    }

}
