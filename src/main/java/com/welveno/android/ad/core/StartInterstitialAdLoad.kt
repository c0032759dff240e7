/*
 * Suspends until the loader returns a state. On success the ad goes to onAdLoaded and then to the
 * renderer with renderCallback. On error only onAdFinished runs, and any other state calls
 * neither.
 */
package com.welveno.android.ad.core

import android.app.Activity
import com.welveno.android.ad.core.interstitial.InterstitialAd

internal suspend fun loadAndRenderInterstitialAd(
    loader: AdLoader,
    activity: Activity,
    onAdLoaded: (Ad) -> Unit,
    renderer: AdRenderer<InterstitialAd, AdRenderCallback>,
    renderCallback: AdRenderCallback,
    onAdFinished: () -> Unit,
) {
    when(val loadState = loader.load(activity)) {
        is AdLoadState.Success -> {
            // This cast throws if the loader returns a different ad type.
            val ad = loadState.ad as InterstitialAd
            onAdLoaded.invoke(ad)
            renderer.render(ad, renderCallback)
        }
        is AdLoadState.Error -> {
            onAdFinished.invoke()
        }
        else -> {}
    }
}
