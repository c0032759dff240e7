/*
 * Passes render events on to caller callbacks and keeps the auto-release tracker in step: shown
 * ads are registered and closed ads are removed.
 */
package com.welveno.android.ad.core

internal class FeedAdRenderCallback(
    private val onAdShown: (Ad, Int, Int) -> Unit,
    private val adAutoRelease: AdAutoRelease,
    private val onAdFinished: () -> Unit,
) : AdRenderCallback {
    override fun onAdShow(ad: Ad, width: Int, height: Int) {
        onAdShown(ad, width, height)
        adAutoRelease.addAd(ad)
    }

    override fun onAdClosed(ad: Ad) {
        // The caller is notified before the ad leaves auto-release tracking.
        onAdFinished()
        adAutoRelease.removeAd(ad)
    }
}
