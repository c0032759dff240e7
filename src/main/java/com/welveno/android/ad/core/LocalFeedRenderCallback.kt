/*
 * Forwards render events to the given callbacks and keeps adAutoRelease in step, adding an ad once
 * shown and removing it once closed.
 */
package com.welveno.android.ad.core

internal class LocalFeedRenderCallback(
    private val onAdShown: (Ad, Int, Int) -> Unit,
    private val adAutoRelease: AdAutoRelease,
    private val onAdFinished: () -> Unit
) : AdRenderCallback {

    override fun onAdClosed(ad: Ad) {
        onAdFinished.invoke()
        adAutoRelease.removeAd(ad)
    }

    override fun onAdShow(ad: Ad, w: Int, h: Int) {
        onAdShown.invoke(ad, w, h)
        // Runs only after onAdShown returns normally.
        adAutoRelease.addAd(ad)
    }
}
