/*
 * Loads an ad, then on success passes it to onAdLoaded before rendering it, or reports the error
 * code on failure.
 */
package com.welveno.android.ad.core

import android.app.Activity

private suspend inline fun <reified AD : Ad> loadAndRenderAd(
    loader: AdLoader,
    activity: Activity,
    onAdLoaded: (AD) -> Unit,
    renderer: AdRenderer<AD, AdRenderCallback>,
    renderCallback: AdRenderCallback,
    onAdLoadFailed: (Int) -> Unit
) {
    when (val state = loader.load(activity)) {
        is AdLoadState.Success -> {
            // Because AD is reified, a loaded ad of a different type throws here.
            val ad = state.ad as AD
            onAdLoaded(ad)
            renderer.render(ad, renderCallback)
        }

        is AdLoadState.Error -> {
            onAdLoadFailed(state.code)
        }

        else -> {}
    }
}
