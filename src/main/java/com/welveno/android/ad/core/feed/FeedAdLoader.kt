/*
 * Requests one feed ad through TTAdSdk and turns the listener callback into a suspended
 * AdLoadState. load makes a fresh request id and builds an ad slot sized to the width given at
 * construction. It then resumes the coroutine from whichever listener method fires. SDK errors and
 * empty results become ErrorAdLoadFailed. The first returned ad is wrapped in FeedAd under the
 * same request id, so the renderer's later show report matches this load.
 */
package com.welveno.android.ad.core.feed

import android.app.Activity
import androidx.annotation.RestrictTo
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot
import com.welveno.android.ad.core.AdLoadState
import com.welveno.android.ad.core.AdLoader
import com.welveno.android.ad.core.AdSdk
import com.welveno.android.ad.core.ErrorCode
import com.welveno.android.ad.repository.ReportHelper
import com.welveno.android.ad.utils.AdLog
import com.welveno.android.ad.utils.DisplayHelper
import java.util.UUID
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class FeedAdLoader(private val expectedWidth: Int) : AdLoader {
    companion object {
        /**
         * Builds a slot for one ad. The express view width is converted to dp with
         * DisplayHelper.pxToDp, while the image width is passed in raw pixels. Both heights are 0,
         * and mediation is set unmuted at full volume with bid notification on.
         */
        private fun createFeedAdSlot(expectedWidth: Int): AdSlot {
            return (AdSlot.Builder()
                .setCodeId(AdSdk.adConfig.adParamsProvider.feedAdId)
                .setExpressViewAcceptedSize(DisplayHelper.pxToDp(expectedWidth), 0F) //期望模板广告view的size,单位dp
                .setImageAcceptedSize(expectedWidth, 0)
                .setAdCount(1)
                .setMediationAdSlot(
                    MediationAdSlot.Builder()
                        .setMuted(false)
                        .setVolume(1f)
                        .setBidNotify(true)
                        .build()
                ).build())
        }
    }

    override suspend fun load(activity: Activity): AdLoadState {
        // A new UUID per call ties together the error, loaded and later show reports of this one
        // attempt.
        val requestId = UUID.randomUUID().toString()
        AdLog.d(
            "CJAdSdk.AdLoad.Feed",
            "FeedAd start to load , requestId $requestId"
        )
        // Each path through the listener resumes the continuation exactly once. Resuming a
        // suspendCoroutine continuation a second time throws.
        return suspendCoroutine { cont ->
            TTAdSdk.getAdManager().createAdNative(activity).loadFeedAd(
                createFeedAdSlot(expectedWidth),
                object : TTAdNative.FeedAdListener {
                    override fun onError(code: Int, message: String?) {
                        AdLog.e(
                            "CJAdSdk.AdLoad.Feed",
                            "FeedAd load failed, requestId $requestId, code $code, message $message"
                        )
                        // The error report has an empty SDK name and cpm 0, and carries the SDK
                        // error code as a string.
                        ReportHelper.reportAdEvent(
                            requestId,
                            ReportHelper.AdEventType.AdError,
                            "",
                            ReportHelper.AdPositionType.Feed,
                            0,
                            code.toString(),
                        )
                        cont.resume(AdLoadState.Error(ErrorCode.ErrorAdLoadFailed, message))
                    }

                    override fun onFeedAdLoad(ads: MutableList<TTFeedAd>?) {
                        // Only the first ad is used. A null list and an empty list both count as a
                        // load failure and are not reported.
                        val ad = ads?.firstOrNull()
                        if (ad == null) {
                            AdLog.e(
                                "CJAdSdk.AdLoad.Feed",
                                "FeedAd loaded, no ad found, requestId $requestId"
                            )
                            cont.resume(
                                AdLoadState.Error(
                                    ErrorCode.ErrorAdLoadFailed,
                                    "ads is empty, no ad will display."
                                )
                            )
                        } else {
                            AdLog.d(
                                "CJAdSdk.AdLoad.Feed",
                                "FeedAd load success, requestId $requestId"
                            )
                            // The loaded event is reported only when bestEcpm is present; without
                            // it the ad is still returned as a success, just unreported.
                            val bestEcpm = ad.mediationManager?.bestEcpm
                            if (bestEcpm != null) {
                                ReportHelper.reportAdEvent(
                                    requestId,
                                    ReportHelper.AdEventType.AdLoaded,
                                    bestEcpm.sdkName ?: "",
                                    ReportHelper.AdPositionType.Feed,
                                    ReportHelper.toCpmInt(bestEcpm.ecpm)
                                )
                            }
                            cont.resume(AdLoadState.Success(FeedAd(ad, requestId)))
                        }
                    }
                },
            )
        }
    }
}
