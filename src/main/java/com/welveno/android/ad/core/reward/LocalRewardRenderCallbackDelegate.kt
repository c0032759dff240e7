/*
 * A process-wide RewardAdRenderCallback that forwards every event to the single renderCallback set
 * by LocalRewardAdRenderer, dropping events while none is set.
 */
package com.welveno.android.ad.core.reward

import androidx.annotation.RestrictTo
import com.welveno.android.ad.core.Ad
import com.welveno.android.ad.core.RewardAdRenderCallback

@RestrictTo(RestrictTo.Scope.LIBRARY)
object LocalRewardRenderCallbackDelegate : RewardAdRenderCallback {
    /**
     * A single shared slot where the last writer wins; nothing here ever clears it, so a finished
     * render's callback stays until it is replaced.
     */
    var renderCallback: RewardAdRenderCallback? = null

    override fun onAdClicked(ad: Ad) {
        renderCallback?.onAdClicked(ad)
    }

    override fun onAdShow(ad: Ad, width: Int, height: Int) {
        // Width and height are always forwarded as 0.
        renderCallback?.onAdShow(ad, 0, 0)
    }

    override fun onAdShowFail(code: Int, message: String?) {
        renderCallback?.onAdShowFail(code, message)
    }

    override fun onInvalid(code: Int) {
        renderCallback?.onInvalid(code)
    }

    override fun onReward() {
        renderCallback?.onReward()
    }

    override fun onAdClosed(ad: Ad) {
        renderCallback?.onAdClosed(ad)
    }
}
