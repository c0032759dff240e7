/*
 * Suspends on the loader. A successful LocalFeedAd goes to onAdLoaded and then to the renderer
 * with renderCallback. A load error calls only onAdFinished, and any other state calls neither.
 */
package com.welveno.android.ad.core

import android.app.Activity
import com.welveno.android.ad.core.feed.LocalFeedAd

internal suspend fun loadAndRenderLocalFeedAd(
    loader: AdLoader,
    activity: Activity,
    onAdLoaded: (Ad) -> Unit,
    renderer: AdRenderer<LocalFeedAd, AdRenderCallback>,
    renderCallback: AdRenderCallback,
    onAdFinished: () -> Unit,
) {
    when(val loadState = loader.load(activity)) {
        is AdLoadState.Success -> {
            // This cast throws if the loader returns a different ad type.
            val ad = loadState.ad as LocalFeedAd
            onAdLoaded.invoke(ad)
            renderer.render(ad, renderCallback)
        }
        is AdLoadState.Error -> {
            onAdFinished.invoke()
        }
        else -> {}
    }
}
