/*
 * Adapts render callbacks to two lambdas: showing an ad calls onShow and closing it calls
 * onFinished, while failures and clicks only log.
 */
package com.welveno.android.ad.core

internal class StartTestLocalInterstitialAdCallback constructor(
    private val onShow: () -> Unit,
    private val onFinished: () -> Unit
) : AdRenderCallback {

    override fun onAdClosed(ad: Ad) {
        onFinished()
    }

    override fun onAdShow(ad: Ad, width: Int, height: Int) {
        onShow()
    }
}
