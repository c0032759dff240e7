/*
 * Shows a LocalRewardAd. If there is no network, it shows a toast and reports onInvalid. Otherwise
 * it registers the caller's callback with LocalRewardRenderCallbackDelegate and then launches
 * LocalRewardActivity with the ad's bean.
 */
package com.welveno.android.ad.core.reward

import android.app.Activity
import com.welveno.android.ad.activity.LocalRewardActivity
import com.welveno.android.ad.core.AdLoaders
import com.welveno.android.ad.core.AdRenderer
import com.welveno.android.ad.core.ErrorCode
import com.welveno.android.ad.core.RewardAdRenderCallback
import com.welveno.android.ad.utils.NetworkUtils

class LocalRewardAdRenderer(private val activity: Activity) :
    AdRenderer<LocalRewardAd, RewardAdRenderCallback> {

    override fun render(ad: LocalRewardAd, renderCallback: RewardAdRenderCallback) {
        if (!NetworkUtils.isNetworkConnected) {
            AdLoaders.toast(activity, "当前网络状态不佳")
            renderCallback.onInvalid(ErrorCode.ErrorNetworkInvalid)
            return
        }

        // The callback is stored before the launch so events sent to the delegate reach this
        // caller; each render replaces the previous one.
        LocalRewardRenderCallbackDelegate.renderCallback = renderCallback

        LocalRewardActivity.launch(activity, ad.adBean)
    }
}
