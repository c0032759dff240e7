package com.welveno.android.ad.core

import android.app.Activity

/**
 * 激励视频广告播放callback
 *
 * @param activity activity
 * @param onAdShow 广告展示callback
 * @param onReward 广告奖励callback
 * @param onInvalid 广告不可用callback
 */
internal class RewardAdCallback(
    private val activity: Activity,
    private val onAdShow: (Ad) -> Unit,
    private val onReward: () -> Unit,
    private val onInvalid: (Int) -> Unit
) : RewardAdRenderCallback {

    /**
     * Each forward hops onto the activity's UI thread, so the lambdas may touch views.
     */
    override fun onAdShow(ad: Ad, w: Int, h: Int) {
        activity.runOnUiThread {
            onAdShow.invoke(ad)
        }
    }

    /**
     * Closing is not forwarded; callers only hear show, reward or invalid.
     */
    override fun onAdClosed(ad: Ad) {

    }

    override fun onReward() {
        activity.runOnUiThread {
            onReward.invoke()
        }
    }

    /**
     * Any code other than 200 reaches onInvalid.
     */
    override fun onInvalid(code: Int) {
        activity.runOnUiThread {
            // code 200 still counts as a granted reward
            if (code == ErrorCode.Success) {
                onReward.invoke()
            } else {
                onInvalid.invoke(code)
            }
        }
    }
}
