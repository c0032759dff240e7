/*
 * Puts a FeedAd into a given container and passes its lifecycle to an AdRenderCallback. For
 * express ads, render first installs a dislike callback and an express render listener, then calls
 * nativeAd.render(). The render-success callback moves the ad view into the container, and the
 * show callback reports eCPM once per request id. A companion set shared by every renderer
 * instance records the reported ids, and a dislike removes the id again. Non-express ads fail at
 * once.
 */
package com.welveno.android.ad.core.feed

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.annotation.RestrictTo
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener
import com.welveno.android.ad.core.AdRenderCallback
import com.welveno.android.ad.core.AdRenderer
import com.welveno.android.ad.repository.ReportHelper
import com.welveno.android.ad.utils.AdLog
import com.welveno.android.ad.utils.DisplayHelper

/**
 * [adContainer] 是广告要展示在的 ViewGroup
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class FeedAdRenderer(
    private val activity: Activity,
    internal val adContainer: ViewGroup,
) :
    AdRenderer<FeedAd, AdRenderCallback> {
    companion object {
        /**
         * 存放广告的request id 用于记录哪个广告上报过曝光
         */
        private val reportedRequestIdSet = HashSet<String>()
    }

    override fun render(ad: FeedAd, renderCallback: AdRenderCallback) {
        val nativeAd = ad.nativeAd

        // Only express (template) ads are rendered; every other kind goes to the failure branch
        // below.
        if (nativeAd.mediationManager.isExpress) {
            nativeAd.setDislikeCallback(
                activity,
                object :
                    TTAdDislike.DislikeInteractionCallback {
                    override fun onSelected(
                        position: Int,
                        value: String?,
                        enforce: Boolean
                    ) {
                        AdLog.d(
                            "CJAdSdk.AdLoad.Feed",
                            "FeedAd on dislike clicked "
                        )

                        // 清空渲染在 adContainer 上的广告
                        adContainer.removeAllViews()
                        // 广告被关闭，上报过，就清理掉
                        reportedRequestIdSet.remove(ad.requestId)
                        // 释放广告资源
                        ad.destroy()

                        // onAdClosed receives the ad after destroy has already run on it.
                        renderCallback.onAdClosed(ad)
                    }

                    override fun onCancel() {
                    }

                    override fun onShow() {
                    }
                },
            )

            nativeAd.setExpressRenderListener(object : MediationExpressRenderListener {
                override fun onAdShow() {
                    // Shows the same ad again will not report twice. If showEcpm is null, nothing
                    // is reported and the id is not recorded, so a later show can still report.
                    if (!reportedRequestIdSet.contains(ad.requestId)) {
                        ad.nativeAd.mediationManager?.showEcpm?.let {
                            val cpm = ReportHelper.toCpmInt(it.ecpm)
                            val sdkName = it.sdkName ?: ""
                            ReportHelper.reportCpm(sdkName, ReportHelper.AdPositionType.Feed, cpm)
                            ReportHelper.reportAdEvent(
                                ad.requestId,
                                ReportHelper.AdEventType.AdShowed,
                                sdkName,
                                ReportHelper.AdPositionType.Feed,
                                cpm
                            )
                            reportedRequestIdSet.add(ad.requestId)
                        }
                    }

                    adContainer.post {
                        // 通过 post 回调，以便带上 adContainer 的宽高
                        renderCallback.onAdShow(ad, adContainer.width, adContainer.height)
                    }
                }

                override fun onAdClick() {
                    renderCallback.onAdClicked(ad)
                }

                override fun onRenderFail(view: View?, message: String?, code: Int) {
                    AdLog.e(
                        "CJAdSdk.AdLoad.Feed",
                        "FeedAd onRenderFail code $code, message $message`"
                    )
                    renderCallback.onAdShowFail(code, message)
                }

                override fun onRenderSuccess(
                    view: View?,
                    width: Float,
                    height: Float,
                    isExpress: Boolean
                ) {
                    // The view is taken from the ad, not from the view parameter. It is detached
                    // from any old parent first, because addView throws when the child already has
                    // one. The container is then cleared so only this ad is left in it.
                    val adView = ad.adView
                    if (adView != null) {
                        val lp = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                        DisplayHelper.removeFromParent(adView)
                        adContainer.removeAllViews()
                        adContainer.addView(adView, lp)
                        AdLog.d(
                            "CJAdSdk.AdLoad.Feed",
                            "FeedAd onRenderSuccess. "
                        )
                    } else {
                        AdLog.e(
                            "CJAdSdk.AdLoad.Feed",
                            "FeedAd onRenderSuccess, but adView is null"
                        )
                    }
                }
            })
            nativeAd.render()
        } else {
            // Self-rendered ads fail with code -1 without render being called, and no listener is
            // installed.
            renderCallback.onAdShowFail(-1, "自渲染暂不支持")
        }
    }
}
