/*
 * Loads a mediated splash ad through the SDK and turns its callbacks into one suspended result.
 * load sizes the request from adContainer after a post, builds the slot in createAdSlot, and
 * resumes with Success only after the ad has rendered; load failures, render failures and a
 * blacklist hit resume with ErrorAdLoadFailed. Load results and failures are reported through
 * ReportHelper under the Splash position on cold launch and ReSplash otherwise.
 */
package com.welveno.android.ad.core.splash

import android.app.Activity
import android.view.ViewGroup

import androidx.annotation.RestrictTo

import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.CSJAdError
import com.bytedance.sdk.openadsdk.CSJSplashAd
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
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
class SplashAdLoader(private val isColdLaunch: Boolean, private val adContainer: ViewGroup) : AdLoader {
    companion object {
        /**
         * Example: a 1080 by 2340 px container is requested at that pixel size for images and,
         * converted through DisplayHelper.pxToDp, as the express view size in dp.
         */
        private fun createAdSlot(width: Int, height: Int): AdSlot {
            val adParamsProvider = AdSdk.adConfig.adParamsProvider
            return AdSlot.Builder()
                .setCodeId(adParamsProvider.splashAdId)
                .setExpressViewAcceptedSize(DisplayHelper.pxToDp(width), DisplayHelper.pxToDp(height).toFloat())
                .setImageAcceptedSize(width, height)
                .setMediationAdSlot(
                    MediationAdSlot.Builder()
                        //设置是否支持手动摇一摇
                        .setSplashShakeButton(true)
                        .setSplashPreLoad(false)
                        //设置是否静音
                        .setMuted(false)
                        //设置音量
                        .setVolume(1f)
                        .setBidNotify(true)
                        .build()
                )
                .build()
        }
    }

    /**
     * The coroutine resumes from whichever listener callback ends the load; onSplashLoadSuccess
     * only logs, so a loaded ad still waits for its render outcome.
     */
    override suspend fun load(activity: Activity): AdLoadState = suspendCoroutine { continuation ->
        val requestId = UUID.randomUUID().toString()
        AdLog.d("CJAdSdk.AdLoad.Splash", "SplashAd start to load requestId $requestId")
        val adNative = TTAdSdk.getAdManager().createAdNative(activity)
        // Posting defers the sizing until the container has been laid out; a dimension still 0
        // falls back to the screen, with the status bar height added to the height.
        adContainer.post {
            var width = adContainer.width
            var height = adContainer.height
            width = if (width == 0) DisplayHelper.getScreenWidth(activity) else width
            height = if (height == 0) DisplayHelper.getScreenHeight(activity) +
                    DisplayHelper.getStatusBarHeight(activity) else height
            val adSlot = SplashAdLoader.createAdSlot(width, height)
            // The 3500 passed at the end of this call is the SDK's load timeout in milliseconds.
            adNative.loadSplashAd(adSlot, object : TTAdNative.CSJSplashAdListener {
                override fun onSplashLoadSuccess(csjSplashAd: CSJSplashAd) {
                    AdLog.d("CJAdSdk.AdLoad.Splash", "SplashAd load success, requestId $requestId")
                }

                override fun onSplashRenderSuccess(csjSplashAd: CSJSplashAd) {
                    // A blacklist hit is checked only after rendering and ends the load with an
                    // error and no report.
                    if (AdSdk.isBlack()) {
                        AdLog.e("CJAdSdk.AdLoad.Splash", "SplashAd in black list , requestId $requestId")
                        continuation.resume(AdLoadState.Error(ErrorCode.ErrorAdLoadFailed, "黑名单命中"))
                        return
                    }
                    AdLog.d("CJAdSdk.AdLoad.Splash", "SplashAd load success.")

                    // The AdLoaded report is sent only when the mediation manager has a best eCPM,
                    // with a null SDK name sent as an empty string; success is returned either
                    // way.
                    csjSplashAd.mediationManager?.bestEcpm?.let { ecpm ->
                        val cpm = ReportHelper.toCpmInt(ecpm.ecpm)
                        ReportHelper.reportAdEvent(
                            requestId,
                            ReportHelper.AdEventType.AdLoaded,
                            ecpm.sdkName ?: "",
                            if (isColdLaunch) ReportHelper.AdPositionType.Splash else ReportHelper.AdPositionType.ReSplash,
                            cpm
                        )
                    }
                    continuation.resume(AdLoadState.Success(SplashAd(csjSplashAd, requestId, isColdLaunch)))
                }

                override fun onSplashLoadFail(error: CSJAdError) {
                    AdLog.e("CJAdSdk.AdLoad.Splash", "SplashAd load failed , requestId $requestId, code ${error.code}, message, ${error.msg}")
                    // Failures are reported with an empty SDK name, cpm 0 and the SDK error code
                    // as text.
                    ReportHelper.reportAdEvent(
                        requestId,
                        ReportHelper.AdEventType.AdError,
                        "",
                        if (isColdLaunch) ReportHelper.AdPositionType.Splash else ReportHelper.AdPositionType.ReSplash,
                        0, error.code.toString()
                    )
                    continuation.resume(AdLoadState.Error(ErrorCode.ErrorAdLoadFailed, error.msg))
                }

                // Ends the load with the same -6 as a failed load.
                override fun onSplashRenderFail(csjSplashAd: CSJSplashAd, error: CSJAdError) {
                    AdLog.e("CJAdSdk.AdLoad", "SplashAd render failed , requestId $requestId, code ${error.code}, message, ${error.msg}")
                    // Unlike a load failure, a render failure is logged but not reported.
                    continuation.resume(AdLoadState.Error(ErrorCode.ErrorAdLoadFailed, error.msg))
                }
            }, 3500)
        }
    }
}
