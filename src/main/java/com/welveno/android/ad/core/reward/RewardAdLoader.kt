/*
 * Loads a reward video through TTAdSdk and suspends until the SDK's listener settles. Each load
 * builds a fresh AdSlot from the configured reward ad id. It tags the request with a random id,
 * which ties together the logs, the ReportHelper events and the resulting RewardAd. Errors or a
 * null cached ad resume with an Error state. A cached ad resumes with Success.
 */
package com.welveno.android.ad.core.reward

import android.app.Activity
import androidx.annotation.RestrictTo
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot
import com.welveno.android.ad.core.AdLoadState
import com.welveno.android.ad.core.AdLoader
import com.welveno.android.ad.core.AdLoaders
import com.welveno.android.ad.core.AdSdk
import com.welveno.android.ad.core.ErrorCode
import com.welveno.android.ad.repository.ReportHelper
import com.welveno.android.ad.utils.AdLog
import java.util.UUID
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

@RestrictTo(RestrictTo.Scope.LIBRARY)
class RewardAdLoader : AdLoader {

    private val TAG = "CJAdSdk.AdLoad.Reward"

    companion object {
        /**
         * A getter rather than a stored value, so every access builds a new slot and reads the
         * reward ad id from AdSdk.adConfig at that moment; the slot sets orientation 1 and
         * unmuted, full-volume mediation with bid notification on.
         */
        private val adSlotRewardVideo: AdSlot
            get() = AdSlot.Builder()
                .setCodeId(AdSdk.adConfig.adParamsProvider.rewardAdId)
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

    override suspend fun load(activity: Activity): AdLoadState {
        // A fresh UUID per call keeps the logs and reports of overlapping loads apart.
        val requestId = UUID.randomUUID().toString()
        AdLog.d(TAG, "start to load reward ad, requestId $requestId.")
        AdLoaders.toast(activity, "加载中，请稍后~")
        // Bridges the callback listener to the suspending call. Only onError and
        // onRewardVideoCached(ad) resume the coroutine, so loading finishes once the video is
        // cached, not when onRewardVideoAdLoad fires.
        return suspendCoroutine { continuation ->
            val adNative = TTAdSdk.getAdManager().createAdNative(activity)
            adNative.loadRewardVideoAd(adSlotRewardVideo, object : TTAdNative.RewardVideoAdListener {
                override fun onError(code: Int, message: String) {
                    AdLog.e(
                        TAG,
                        "reward ad load failed, requestId $requestId , code $code, message $message."
                    )
                    AdLoaders.toast(activity, "广告加载失败，请重试~")
                    // The SDK's numeric error code is reported as a string under the same request
                    // id before the caller gets the Error state.
                    ReportHelper.reportAdEvent(
                        requestId,
                        ReportHelper.AdEventType.AdError,
                        adPosition = ReportHelper.AdPositionType.RewardVideo,
                        errorCode = code.toString()
                    )
                    continuation.resume(AdLoadState.Error(ErrorCode.ErrorAdLoadFailed, message))
                }

                // This only logs and does not resume, because the usable ad is delivered later in
                // the cached callback.
                override fun onRewardVideoAdLoad(ad: TTRewardVideoAd) {
                    AdLog.d(TAG, "reward ad load success, requestId $requestId.")
                }

                override fun onRewardVideoCached() {

                }

                override fun onRewardVideoCached(ad: TTRewardVideoAd?) {
                    // A null cached ad counts as a load failure but, unlike onError, sends no
                    // report event.
                    if (ad == null) {
                        AdLoaders.toast(activity, "广告加载失败，请重试~")
                        AdLog.e(
                            TAG,
                            "reward video cached, requestId $requestId , but ad is null."
                        )
                        continuation.resume(AdLoadState.Error(ErrorCode.ErrorAdLoadFailed, "reward ad is null."))
                    } else {
                        AdLog.d(TAG, "reward video cached, requestId $requestId.")
                        // The AdLoaded event is sent only when the mediation manager offers a best
                        // ecpm; a missing sdkName is reported as an empty string.
                        ad.mediationManager?.bestEcpm?.let {
                            ReportHelper.reportAdEvent(
                                requestId,
                                ReportHelper.AdEventType.AdLoaded,
                                it.sdkName ?: "",
                                ReportHelper.AdPositionType.RewardVideo,
                                ReportHelper.toCpmInt(it.ecpm)
                            )
                        }
                        // The same request id is carried into RewardAd so later reports from the
                        // ad match this load's events.
                        continuation.resume(AdLoadState.Success(RewardAd(ad, requestId)))
                    }
                }
            })
        }
    }
}
