/*
 * Loads an ad for the activity and, on success, passes it to onAdLoaded before rendering it with
 * renderCallback; on a load error it skips both and only calls onAdFinished.
 */
package com.welveno.android.ad.core

import android.app.Activity
import com.welveno.android.ad.core.feed.LocalFeedAd

internal suspend fun loadAndRenderLocalFeedAd(
    loader: AdLoader,
    activity: Activity,
    onAdLoaded: (LocalFeedAd) -> Unit,
    renderer: AdRenderer<LocalFeedAd, AdRenderCallback>,
    renderCallback: AdRenderCallback,
    onAdFinished: () -> Unit
) {
    when (val loadState = loader.load(activity)) {
        is AdLoadState.Success -> {
            // Throws ClassCastException if the loader yields a different ad type.
            val feedAd = loadState.ad as LocalFeedAd
            onAdLoaded.invoke(feedAd)
            renderer.render(feedAd, renderCallback)
        }
        is AdLoadState.Error -> {
            onAdFinished.invoke()
        }
    }
}
