/*
 * Shows a mediated reward video ad on the given activity and turns the ad network's listener
 * events into RewardAdRenderCallback calls. render first checks that the mediation manager is
 * ready. If it is not, render toasts and reports ErrorRewardAdNotReady without showing anything.
 * Otherwise it installs a listener and then shows the ad. A local flag, set by onRewardArrived,
 * decides on close whether the callback gets onReward or onInvalid. While the ad shows, an
 * optional configured float view sits over the top activity's content frame and is removed on
 * close.
 */
package com.welveno.android.ad.core.reward

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import androidx.annotation.RestrictTo

import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.welveno.android.ad.core.AdLoaders
import com.welveno.android.ad.core.AdRenderer
import com.welveno.android.ad.core.AdSdk
import com.welveno.android.ad.core.ErrorCode
import com.welveno.android.ad.core.R
import com.welveno.android.ad.core.RewardAdRenderCallback
import com.welveno.android.ad.repository.ReportHelper
import com.welveno.android.ad.utils.AdLog

@RestrictTo(RestrictTo.Scope.LIBRARY)
class RewardAdRenderer(private val activity: Activity) : AdRenderer<RewardAd, RewardAdRenderCallback> {

    /**
     * Does nothing when there is no top activity or no float view is configured; the view is
     * inflated with the renderer's activity but added to AdSdk.topActivity's content frame.
     */
    private fun attachCustomFloatView() {
        val topActivity = AdSdk.topActivity ?: return
        val customFloatViewImpl = AdSdk.adConfig.rewardCustomFloatView ?: return

        val container = LayoutInflater.from(activity).run {
            customFloatViewImpl.onCreateView(this)
        }
        customFloatViewImpl.onViewCreated(container)
        // The fixed id is how removeCustomFloatView finds this view again without keeping a
        // reference to it.
        container.id = R.id.id_reward_custom_float_view

        val contentView: FrameLayout = topActivity.window.decorView.findViewById(android.R.id.content)
        contentView.addView(container)
    }

    private fun removeCustomFloatView() {
        val topActivity = AdSdk.topActivity ?: return
        val contentView: FrameLayout = topActivity.window.decorView.findViewById(android.R.id.content)
        // Returns with no change when no float view with that id is attached, for example when the
        // ad closes without ever calling onAdShow.
        val container = contentView.findViewById<View>(R.id.id_reward_custom_float_view) ?: return
        contentView.removeView(container)
    }

    override fun render(ad: RewardAd, renderCallback: RewardAdRenderCallback) {
        val nativeAd = ad.nativeAd
        // An ad that is not ready is never shown; the caller gets onInvalid straight away.
        if (!nativeAd.mediationManager.isReady) {
            AdLoaders.toast(activity, "广告加载失败，请重试~")
            AdLog.d("CJAdSdk.AdLoad.Reward", "RewardAd is not ready to show, skip.")
            renderCallback.onInvalid(ErrorCode.ErrorRewardAdNotReady)
            return
        }
        // The listener closure captures this flag; it stays false unless onRewardArrived reports a
        // valid reward, so a close without that event counts as invalid.
        var rewardVerify: Boolean = false
        nativeAd.setRewardAdInteractionListener(object : TTRewardVideoAd.RewardAdInteractionListener {
            override fun onAdShow() {
                AdLog.d("CJAdSdk.AdLoad.Reward", "RewardAd onAdShow")
                // Reporting happens only when the mediation layer exposes show eCPM info; a
                // missing sdkName is sent as an empty string.
                nativeAd.mediationManager?.showEcpm?.let {
                    ReportHelper.reportCpm(it.sdkName ?: "", ReportHelper.AdPositionType.RewardVideo, ReportHelper.toCpmInt(it.ecpm))
                    ReportHelper.reportAdEvent(ad.requestId, ReportHelper.AdEventType.AdShowed, it.sdkName ?: "", ReportHelper.AdPositionType.RewardVideo, ReportHelper.toCpmInt(it.ecpm))
                }
                attachCustomFloatView()
                // The overlay is attached before the callback hears about the show, and the
                // callback receives two zero values.
                renderCallback.onAdShow(ad, 0, 0)
            }

            override fun onAdVideoBarClick() {}

            override fun onAdClose() {
                AdLog.d("CJAdSdk.AdLoad.Reward", "RewardAd onAdClose ， rewardVerified $rewardVerify")
                removeCustomFloatView()
                // The final outcome is decided only on close, from whatever onRewardArrived last
                // set.
                if (rewardVerify) {
                    renderCallback.onReward()
                } else {
                    renderCallback.onInvalid(ErrorCode.ErrorRewardAdInvalid)
                }
            }

            override fun onVideoComplete() {
                AdLog.d("CJAdSdk.AdLoad.Reward", "RewardAd onVideoComplete")
            }

            override fun onVideoError() {
                AdLog.d("CJAdSdk.AdLoad.Reward", "RewardAd onVideoError")
                AdLoaders.toast(activity, "广告加载失败，请重试~")
                renderCallback.onInvalid(ErrorCode.ErrorRewardAdVideoError)
            }

            // Left empty: the reward state comes only from onRewardArrived.
            override fun onRewardVerify(rewardVerify: Boolean, rewardAmount: Int, rewardName: String?, errorCode: Int, errorMsg: String?) {}

            override fun onRewardArrived(isRewardValid: Boolean, rewardType: Int, extras: Bundle?) {
                AdLog.d("CJAdSdk.AdLoad.Reward", "RewardAd onRewardArrived $isRewardValid")
                // Only a reward the network marks valid counts.
                rewardVerify = isRewardValid
            }

            override fun onSkippedVideo() {
                AdLog.d("CJAdSdk.AdLoad.Reward", "RewardAd onSkippedVideo")
            }
        })

        // The listener is set before this call, so events from the show reach it.
        nativeAd.showRewardVideoAd(activity)
    }
}
