/*
 * Loads an ad for the activity, then on success announces it through onAdLoaded and only
 * afterwards renders it with renderCallback; a load error bypasses loading and rendering callbacks
 * and just calls onAdFinished.
 */
package com.welveno.android.ad.core

import android.app.Activity
import com.welveno.android.ad.core.interstitial.LocalInterstitialAd

internal suspend fun loadAndRenderLocalInterstitialAd(
    loader: AdLoader,
    activity: Activity,
    onAdLoaded: (LocalInterstitialAd) -> Unit,
    renderer: AdRenderer<LocalInterstitialAd, AdRenderCallback>,
    renderCallback: AdRenderCallback,
    onAdFinished: () -> Unit
) {
    when (val loadState = loader.load(activity)) {
        is AdLoadState.Success -> {
            // Throws ClassCastException when the loaded ad is another type.
            val interstitialAd = loadState.ad as LocalInterstitialAd
            onAdLoaded.invoke(interstitialAd)
            renderer.render(interstitialAd, renderCallback)
        }
        is AdLoadState.Error -> {
            onAdFinished.invoke()
        }
    }
}
