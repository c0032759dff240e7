/*
 * Loads one full-screen video ad from either the full-ad slot or the interstitial slot, chosen by
 * fullAd, and turns the SDK's callback listener into a suspending call. load builds a slot from
 * the configured ad id and asks the SDK to load it. It then resumes the coroutine once, with
 * either an error state or a success that wraps the ad in InterstitialAd. Each attempt gets a
 * fresh UUID request id that links the log lines with the reported load, error and later show
 * events.
 */
package com.welveno.android.ad.core.interstitial

import android.app.Activity
import androidx.annotation.RestrictTo
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot
import com.welveno.android.ad.core.AdLoadState
import com.welveno.android.ad.core.AdLoader
import com.welveno.android.ad.core.AdSdk
import com.welveno.android.ad.core.ErrorCode
import com.welveno.android.ad.repository.ReportHelper
import com.welveno.android.ad.utils.AdLog
import java.util.UUID
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class InterstitialAdLoader(private val fullAd: Boolean) : AdLoader {

    companion object {

        /**
         * Picks the code id from the configured params provider by fullAd. It then builds a slot
         * with orientation 1, sound on at full volume, and bid notification turned on in the
         * mediation settings.
         */
        private fun getAdSlotInterstitial(fullAd: Boolean): AdSlot {
            val adId = if (fullAd) {
                AdSdk.adConfig.adParamsProvider.fullAdId
            } else {
                AdSdk.adConfig.adParamsProvider.interstitialAdId
            }

            return AdSlot.Builder()
                .setCodeId(adId)
                .setOrientation(1)
                .setMediationAdSlot(
                    MediationAdSlot.Builder()
                        .setMuted(false)
                        .setVolume(1.0f)
                        .setBidNotify(true)
                        .build()
                )
                .build()
        }

    }

    /**
     * Suspends until the SDK reports either an error or a cached video; the earlier load callback
     * on its own does not finish the call.
     */
    override suspend fun load(activity: Activity): AdLoadState {

        val requestId = UUID.randomUUID().toString()
        val logTag = if (fullAd) {
            "CJAdSdk.AdLoad.Full"
        } else {
            "CJAdSdk.AdLoad.Insert"
        }

        AdLog.d(logTag, "start to load interstitialAd , requestId $requestId.")

        // suspendCoroutine allows only one resume, so exactly one of onError and
        // onFullScreenVideoCached(ad) may complete each request; if neither fires, the caller
        // stays suspended.
        return suspendCoroutine { continuation ->
            val ttAdNative: TTAdNative = TTAdSdk.getAdManager().createAdNative(activity)
            ttAdNative.loadFullScreenVideoAd(
                getAdSlotInterstitial(fullAd),
                object : TTAdNative.FullScreenVideoAdListener {
                    override fun onError(code: Int, message: String?) {

                        AdLog.e(
                            logTag,
                            "interstitialAd load failed, requestId $requestId, code $code, message $message"
                        )

                        // Reports the failure with an empty network name, a cpm of 0 and the SDK's
                        // numeric code as text.
                        ReportHelper.reportAdEvent(
                            requestId,
                            ReportHelper.AdEventType.AdError,
                            "",
                            if (fullAd) ReportHelper.AdPositionType.Full else ReportHelper.AdPositionType.Interstitial,
                            0,
                            code.toString()
                        )

                        continuation.resume(
                            AdLoadState.Error(
                                ErrorCode.ErrorAdLoadFailed,
                                message
                            )
                        )

                    }

                    // The parameterless cached callback is left empty; the overload that takes the
                    // ad is the one that completes the load.
                    override fun onFullScreenVideoCached() {
                        // ignore
                    }

                    // Only logs here, because success waits until the video is cached.
                    override fun onFullScreenVideoAdLoad(ttFullScreenVideoAd: TTFullScreenVideoAd) {
                        AdLog.d(logTag, "interstitialAd onFullScreenVideoAdLoad, requestId $requestId")
                    }

                    override fun onFullScreenVideoCached(ttFullScreenVideoAd: TTFullScreenVideoAd) {
                        AdLog.d(
                            logTag,
                            "interstitialAd onFullScreenVideoCached, load success. requestId $requestId"
                        )

                        // The load event is reported only when the mediation manager and the best
                        // eCPM are present; the success state is resumed either way.
                        ttFullScreenVideoAd.mediationManager?.bestEcpm?.let { bestEcpm ->
                            ReportHelper.reportAdEvent(
                                requestId,
                                ReportHelper.AdEventType.AdLoaded,
                                bestEcpm.sdkName ?: "",
                                if (fullAd) ReportHelper.AdPositionType.Full else ReportHelper.AdPositionType.Interstitial,
                                ReportHelper.toCpmInt(bestEcpm.ecpm)
                            )
                        }
                        // 加载成功
                        continuation.resume(
                            AdLoadState.Success(
                                InterstitialAd(
                                    ttFullScreenVideoAd,
                                    fullAd,
                                    requestId
                                )
                            )
                        )
                    }
                })
        }
    }
}
