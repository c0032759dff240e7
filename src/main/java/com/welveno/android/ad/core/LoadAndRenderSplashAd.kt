/*
 * Loads an ad for the activity; success calls onAdLoaded and then renders it with renderCallback,
 * while a load error calls only onAdFinished.
 */
package com.welveno.android.ad.core

import android.app.Activity
import com.welveno.android.ad.core.splash.SplashAd

internal suspend fun loadAndRenderSplashAd(
    loader: AdLoader,
    activity: Activity,
    onAdLoaded: (SplashAd) -> Unit,
    renderer: AdRenderer<SplashAd, AdRenderCallback>,
    renderCallback: AdRenderCallback,
    onAdFinished: () -> Unit
) {
    when (val loadState = loader.load(activity)) {
        is AdLoadState.Success -> {
            // Throws ClassCastException if the loader returns another ad type.
            val splashAd = loadState.ad as SplashAd
            onAdLoaded.invoke(splashAd)
            renderer.render(splashAd, renderCallback)
        }
        is AdLoadState.Error -> {
            onAdFinished.invoke()
        }
    }
}
