// Stand-in for the ad network SDK's mediation slot options and express render listener: an ad
// service that cannot be had here. The slot options are accepted and not used. Only the members
// that the project calls.
package com.bytedance.sdk.openadsdk.mediation.ad

import android.view.View

class MediationAdSlot private constructor() {
    class Builder {
        fun setMuted(muted: Boolean) = this
        fun setVolume(volume: Float) = this
        fun setBidNotify(bidNotify: Boolean) = this
        fun setSplashShakeButton(enabled: Boolean) = this
        fun setSplashPreLoad(preload: Boolean) = this
        fun build() = MediationAdSlot()
    }
}

interface MediationExpressRenderListener {
    fun onRenderSuccess(view: View?, width: Float, height: Float, isExpress: Boolean)
    fun onRenderFail(view: View?, message: String?, code: Int)
    fun onAdClick()
    fun onAdShow()
}
