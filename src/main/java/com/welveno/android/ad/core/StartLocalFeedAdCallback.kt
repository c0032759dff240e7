/*
 * Passes feed ad render events to the caller's callbacks on the thread that reports them. The ad
 * is added to adAutoRelease once shown and removed once closed.
 */
package com.welveno.android.ad.core

internal class StartLocalFeedAdCallback(
    private val onShown: (Ad, Int, Int) -> Unit,
    private val adAutoRelease: AdAutoRelease,
    private val onFinished: () -> Unit,
) : AdRenderCallback {
    override fun onAdShow(ad: Ad, width: Int, height: Int)  {
        // The caller gets the shown width and height before the ad is added to adAutoRelease.
        onShown.invoke(ad, width, height)
        adAutoRelease.addAd(ad)
    }

    override fun onAdClicked(ad: Ad) {
        super.onAdClicked(ad)
    }

    override fun onAdClosed(ad: Ad) {
        onFinished.invoke()
        adAutoRelease.removeAd(ad)
    }

    override fun onAdShowFail(errorCode: Int, message: String?) {
        super.onAdShowFail(errorCode, message)
    }

}
