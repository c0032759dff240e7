// Stand-in for the ad network SDK's ads: an ad service that cannot be had here. Each ad is a plain
// view (a label and a close control) with a fixed eCPM for its kind; showing, clicking, closing,
// disliking and rewarding are reported through the listeners on the main thread. Only the
// members that the project calls.
package com.bytedance.sdk.openadsdk

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener

/** Name of the network that filled the ad, and its eCPM as text. */
class MediationEcpmInfo internal constructor(val sdkName: String?, val ecpm: String?)

class MediationManager internal constructor(ecpm: String, val isExpress: Boolean = false) {
    private val ecpmInfo = MediationEcpmInfo("stand-in", ecpm)

    /** True from load until the ad is shown or destroyed. */
    var isReady = true
        private set

    val bestEcpm: MediationEcpmInfo? get() = ecpmInfo

    /** Set once the ad has been shown. */
    var showEcpm: MediationEcpmInfo? = null
        private set

    internal fun shown() {
        isReady = false
        showEcpm = ecpmInfo
    }

    fun destroy() {
        isReady = false
    }
}

class CSJAdError internal constructor(val code: Int, val msg: String?)

interface TTAdDislike {
    interface DislikeInteractionCallback {
        fun onSelected(position: Int, value: String?, enforce: Boolean)
        fun onCancel()
        fun onShow()
    }
}

/** A plain ad view: a label filling it and a close control (tag "close") at its top end. */
internal fun plainAdView(context: Context, label: String, closeText: String, onClose: () -> Unit) =
    FrameLayout(context).apply {
        setBackgroundColor(Color.DKGRAY)
        minimumHeight = 300
        addView(TextView(context).apply {
            text = label
            setTextColor(Color.WHITE)
            gravity = Gravity.CENTER
        }, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        addView(TextView(context).apply {
            text = closeText
            tag = "close"
            setTextColor(Color.WHITE)
            setOnClickListener { TTAdSdk.mainHandler.post(onClose) }
        }, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.END or Gravity.TOP))
    }

/** Shows [label] over the activity's content until its close control is clicked. */
private fun showOverlay(activity: Activity, label: String, onShow: () -> Unit, onClose: () -> Unit) {
    val content = activity.findViewById<ViewGroup>(android.R.id.content)
    lateinit var overlay: View
    overlay = plainAdView(activity, label, "关闭") {
        content.removeView(overlay)
        onClose()
    }
    content.addView(overlay, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    TTAdSdk.mainHandler.post(onShow)
}

class TTFeedAd internal constructor(context: Context) {
    val mediationManager = MediationManager("800", isExpress = true)
    private var dislikeCallback: TTAdDislike.DislikeInteractionCallback? = null
    private var renderListener: MediationExpressRenderListener? = null

    var adView: View? = plainAdView(context, "信息流广告", "不感兴趣") {
        dislikeCallback?.onSelected(0, "不感兴趣", false)
    }.apply { setOnClickListener { renderListener?.onAdClick() } }
        private set

    /**
     * The activity is ignored in this stub and no dislike dialog appears: tapping the ad's close
     * control calls onSelected at once, and onShow and onCancel are never called, unlike the real
     * SDK, which shows its dislike dialog on that activity.
     */
    fun setDislikeCallback(activity: Activity, callback: TTAdDislike.DislikeInteractionCallback) {
        dislikeCallback = callback
    }

    fun setExpressRenderListener(listener: MediationExpressRenderListener) {
        renderListener = listener
    }

    fun render() {
        TTAdSdk.mainHandler.post {
            val listener = renderListener ?: return@post
            val view = adView
            if (view == null) {
                listener.onRenderFail(null, "ad is destroyed", 4003)
                return@post
            }
            listener.onRenderSuccess(view, view.width.toFloat(), view.height.toFloat(), true)
            mediationManager.shown()
            listener.onAdShow()
        }
    }

    fun destroy() {
        adView = null
        renderListener = null
        dislikeCallback = null
        mediationManager.destroy()
    }
}

class TTFullScreenVideoAd internal constructor() {
    interface FullScreenVideoAdInteractionListener {
        fun onAdShow()
        fun onAdVideoBarClick()
        fun onAdClose()
        fun onVideoComplete()
        fun onSkippedVideo()
    }

    val mediationManager = MediationManager("1500")
    private var listener: FullScreenVideoAdInteractionListener? = null

    fun setFullScreenVideoAdInteractionListener(listener: FullScreenVideoAdInteractionListener) {
        this.listener = listener
    }

    /**
     * This stub only lays a label over the activity and never calls onVideoComplete,
     * onSkippedVideo or onAdVideoBarClick, while the real SDK plays the video in its own
     * full-screen page and reports those events.
     */
    fun showFullScreenVideoAd(activity: Activity) {
        showOverlay(activity, "插屏广告", {
            mediationManager.shown()
            listener?.onAdShow()
        }) { listener?.onAdClose() }
    }
}

class TTRewardVideoAd internal constructor() {
    interface RewardAdInteractionListener {
        fun onAdShow()
        fun onAdVideoBarClick()
        fun onAdClose()
        fun onVideoComplete()
        fun onVideoError()
        fun onRewardVerify(rewardVerify: Boolean, rewardAmount: Int, rewardName: String?, errorCode: Int, errorMsg: String?)
        fun onRewardArrived(isRewardValid: Boolean, rewardType: Int, extras: Bundle?)
        fun onSkippedVideo()
    }

    val mediationManager = MediationManager("3000")
    private var listener: RewardAdInteractionListener? = null
    private var completed = false

    /** The video "plays" for [VIDEO_MILLIS] after the show; then the reward arrives. */
    private val videoComplete = Runnable {
        completed = true
        listener?.onVideoComplete()
        listener?.onRewardVerify(true, 1, "reward", 0, null)
        listener?.onRewardArrived(true, 0, null)
    }

    fun setRewardAdInteractionListener(listener: RewardAdInteractionListener) {
        this.listener = listener
    }

    /**
     * Here the ad is a label over the activity's content rather than the real SDK's own
     * full-screen video page, and onAdVideoBarClick and onVideoError are never called.
     */
    fun showRewardVideoAd(activity: Activity) {
        showOverlay(activity, "激励视频广告", {
            mediationManager.shown()
            listener?.onAdShow()
            TTAdSdk.mainHandler.postDelayed(videoComplete, VIDEO_MILLIS)
        }) {
            TTAdSdk.mainHandler.removeCallbacks(videoComplete)
            if (!completed) listener?.onSkippedVideo()
            listener?.onAdClose()
        }
    }

    companion object {
        const val VIDEO_MILLIS = 5000L
    }
}

class CSJSplashAd internal constructor(context: Context) {
    interface SplashAdListener {
        fun onSplashAdShow(csjSplashAd: CSJSplashAd)
        fun onSplashAdClick(csjSplashAd: CSJSplashAd)
        fun onSplashAdClose(csjSplashAd: CSJSplashAd, closeType: Int)
    }

    val mediationManager = MediationManager("2000")
    private var listener: SplashAdListener? = null
    private var closed = false
    private val timeOver = Runnable { close(3) }

    val splashView: View? = plainAdView(context, "开屏广告", "跳过") { close(1) }
        .apply { setOnClickListener { listener?.onSplashAdClick(this@CSJSplashAd) } }

    /** The ad shows once its listener is set, and closes itself after [SHOW_MILLIS]. */
    fun setSplashAdListener(listener: SplashAdListener) {
        this.listener = listener
        TTAdSdk.mainHandler.post {
            mediationManager.shown()
            listener.onSplashAdShow(this)
            TTAdSdk.mainHandler.postDelayed(timeOver, SHOW_MILLIS)
        }
    }

    private fun close(type: Int) {
        if (closed) return
        closed = true
        TTAdSdk.mainHandler.removeCallbacks(timeOver)
        listener?.onSplashAdClose(this, type)
    }

    companion object {
        const val SHOW_MILLIS = 5000L
    }
}
