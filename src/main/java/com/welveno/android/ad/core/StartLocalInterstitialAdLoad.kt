/*
 * Suspends until the loader returns a state. A successful LocalInterstitialAd goes to onAdLoaded
 * and then to the renderer with renderCallback. An error calls only onAdFinished, and any other
 * state calls neither.
 */
package com.welveno.android.ad.core

import android.app.Activity
import com.welveno.android.ad.core.interstitial.LocalInterstitialAd

internal suspend fun loadAndRenderLocalInterstitialAd(
    loader: AdLoader,
    activity: Activity,
    onAdLoaded: (Ad) -> Unit,
    renderer: AdRenderer<LocalInterstitialAd, AdRenderCallback>,
    renderCallback: AdRenderCallback,
    onAdFinished: () -> Unit,
) {
    when(val loadState = loader.load(activity)) {
        is AdLoadState.Success -> {
            // This cast throws if the loader returns a different ad type.
            val ad = loadState.ad as LocalInterstitialAd
            onAdLoaded.invoke(ad)
            renderer.render(ad, renderCallback)
        }
        is AdLoadState.Error -> {
            onAdFinished.invoke()
        }
        else -> {}
    }
}
