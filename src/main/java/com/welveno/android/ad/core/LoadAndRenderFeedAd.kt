/*
 * Loads a feed ad and renders it after notifying onAdLoaded; a load error ends the flow through
 * onAdFinished, with no error code.
 */
package com.welveno.android.ad.core

import android.app.Activity
import com.welveno.android.ad.core.feed.FeedAd

internal suspend fun loadAndRenderFeedAd(
    loader: AdLoader,
    activity: Activity,
    onAdLoaded: (FeedAd) -> Unit,
    renderer: AdRenderer<FeedAd, AdRenderCallback>,
    renderCallback: AdRenderCallback,
    onAdFinished: () -> Unit
) {
    when (val state = loader.load(activity)) {
        is AdLoadState.Success -> {
            // A successful load that is not a FeedAd throws a ClassCastException here.
            val ad = state.ad as FeedAd
            onAdLoaded(ad)
            renderer.render(ad, renderCallback)
        }

        is AdLoadState.Error -> {
            onAdFinished()
        }

        else -> {}
    }
}
