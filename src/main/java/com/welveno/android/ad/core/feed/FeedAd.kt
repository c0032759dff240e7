/*
 * Wraps a loaded TTFeedAd with the request id it was loaded under. It exposes the native ad's view
 * and shown eCPM through the Ad interface, and destroy passes straight to the native ad.
 */
package com.welveno.android.ad.core.feed

import android.view.View
import androidx.annotation.RestrictTo
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.welveno.android.ad.core.Ad
import com.welveno.android.ad.repository.ReportHelper

/**
 * 信息流 广告
 * [nativeAd] 是从穿山甲加载回来的 广告
 * [reqId] 是本次请求 id，上报需要
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class FeedAd(val nativeAd: TTFeedAd, private val reqId: String) : Ad {
    override val requestId: String
        get() = reqId

    override val adView: View?
        get() {
            return nativeAd.adView
        }

    /**
     * Gives 0 when there is no mediation manager or no show eCPM yet, so the value only means
     * something after the ad has been shown.
     */
    override val cpm: Int
        get() = nativeAd.mediationManager?.showEcpm?.ecpm?.let { ReportHelper.toCpmInt(it) } ?: 0

    override fun destroy() {
        nativeAd.destroy()
    }
}
