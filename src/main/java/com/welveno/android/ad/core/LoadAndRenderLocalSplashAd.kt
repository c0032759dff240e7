/*
 * Loads a local splash ad; on success it passes the ad to onAdLoaded and then renders it, and on
 * any load error it calls onAdFinished instead.
 */
package com.welveno.android.ad.core

import android.app.Activity
import com.welveno.android.ad.core.splash.LocalSplashAd

suspend fun loadAndRenderLocalSplashAd(
    adLoader: AdLoader,
    activity: Activity,
    onAdLoaded: ((ad: Ad) -> Unit),
    adRenderer: AdRenderer<LocalSplashAd, AdRenderCallback>,
    renderCallback: AdRenderCallback,
    onAdFinished: () -> Unit
) {
    when (val state = adLoader.load(activity)) {
        is AdLoadState.Success -> {
            val ad = state.ad as LocalSplashAd
            // This runs before render is called, so onAdLoaded sees the ad first.
            onAdLoaded(ad)
            adRenderer.render(ad, renderCallback)
        }

        is AdLoadState.Error -> {
            onAdFinished.invoke()
        }
    }
}
