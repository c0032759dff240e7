// Stand-in for the ad network SDK's ad loader: an ad service that cannot be had here. Each
// request answers, on the main thread, with one plain ad of the asked kind, or with an error when
// the SDK has not started or the slot has no code id. Only the members that the project calls.
package com.bytedance.sdk.openadsdk

import android.content.Context
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot

class AdSlot private constructor(val codeId: String) {
    class Builder {
        private var codeId = ""
        fun setCodeId(codeId: String) = apply { this.codeId = codeId }
        fun setExpressViewAcceptedSize(width: Float, height: Float) = this
        fun setImageAcceptedSize(width: Int, height: Int) = this
        fun setAdCount(count: Int) = this
        fun setOrientation(orientation: Int) = this
        fun setMediationAdSlot(slot: MediationAdSlot) = this
        fun build() = AdSlot(codeId)
    }
}

class TTAdNative internal constructor(private val context: Context) {

    interface FeedAdListener {
        fun onError(code: Int, message: String?)
        fun onFeedAdLoad(ads: MutableList<TTFeedAd>?)
    }

    interface FullScreenVideoAdListener {
        fun onError(code: Int, message: String?)
        fun onFullScreenVideoAdLoad(ttFullScreenVideoAd: TTFullScreenVideoAd)
        fun onFullScreenVideoCached()
        fun onFullScreenVideoCached(ttFullScreenVideoAd: TTFullScreenVideoAd)
    }

    interface RewardVideoAdListener {
        fun onError(code: Int, message: String)
        fun onRewardVideoAdLoad(ad: TTRewardVideoAd)
        fun onRewardVideoCached()
        fun onRewardVideoCached(ad: TTRewardVideoAd?)
    }

    interface CSJSplashAdListener {
        fun onSplashLoadSuccess(csjSplashAd: CSJSplashAd)
        fun onSplashLoadFail(error: CSJAdError)
        fun onSplashRenderSuccess(csjSplashAd: CSJSplashAd)
        fun onSplashRenderFail(csjSplashAd: CSJSplashAd, error: CSJAdError)
    }

    /** Posts [onLoad] on the main thread, or [onError] when the request cannot be served. */
    private fun request(slot: AdSlot, onError: (Int, String) -> Unit, onLoad: () -> Unit) {
        TTAdSdk.mainHandler.post {
            when {
                !TTAdSdk.isSdkReady() -> onError(4000, "sdk is not ready")
                slot.codeId.isEmpty() -> onError(4002, "code id is empty")
                else -> onLoad()
            }
        }
    }

    fun loadFeedAd(slot: AdSlot, listener: FeedAdListener) =
        request(slot, listener::onError) {
            listener.onFeedAdLoad(mutableListOf(TTFeedAd(context)))
        }

    fun loadFullScreenVideoAd(slot: AdSlot, listener: FullScreenVideoAdListener) =
        request(slot, listener::onError) {
            val ad = TTFullScreenVideoAd()
            listener.onFullScreenVideoAdLoad(ad)
            listener.onFullScreenVideoCached()
            listener.onFullScreenVideoCached(ad)
        }

    fun loadRewardVideoAd(slot: AdSlot, listener: RewardVideoAdListener) =
        request(slot, listener::onError) {
            val ad = TTRewardVideoAd()
            listener.onRewardVideoAdLoad(ad)
            listener.onRewardVideoCached()
            listener.onRewardVideoCached(ad)
        }

    fun loadSplashAd(slot: AdSlot, listener: CSJSplashAdListener, timeout: Int) =
        request(slot, { code, msg -> listener.onSplashLoadFail(CSJAdError(code, msg)) }) {
            val ad = CSJSplashAd(context)
            listener.onSplashLoadSuccess(ad)
            listener.onSplashRenderSuccess(ad)
        }
}
