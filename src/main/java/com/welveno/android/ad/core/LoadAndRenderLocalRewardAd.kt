/*
 * Loads a local reward ad once, then either renders it or reports the load failure through the
 * rewarded or invalid callback.
 */
package com.welveno.android.ad.core

import android.app.Activity
import com.welveno.android.ad.core.reward.LocalRewardAd

suspend fun loadAndRenderLocalRewardAd(
    adLoader: AdLoader,
    activity: Activity,
    adRenderer: AdRenderer<LocalRewardAd, RewardAdRenderCallback>,
    renderCallback: RewardAdRenderCallback,
    onAdRewarded: () -> Unit,
    onAdInvalid: (Int) -> Unit
) {
    when (val state = adLoader.load(activity)) {
        is AdLoadState.Success -> {
            // The cast throws ClassCastException if the loader succeeds with an ad that is not a
            // LocalRewardAd.
            adRenderer.render(
                state.ad as LocalRewardAd,
                renderCallback
            )
        }

        is AdLoadState.Error -> {
            // An error code of 200 still counts as a granted reward
            if (state.code == ErrorCode.Success) {
                onAdRewarded.invoke()
            }else {
                // Any other error code, for example 500, is passed to onAdInvalid unchanged.
                onAdInvalid.invoke(state.code)
            }
        }
    }
}
