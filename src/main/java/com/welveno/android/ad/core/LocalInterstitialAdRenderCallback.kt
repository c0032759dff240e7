/*
 * Adapts two lambdas to AdRenderCallback: showing an ad passes it to showAction, and closing it
 * calls finishedAction.
 */
package com.welveno.android.ad.core

class LocalInterstitialAdRenderCallback(
    private val showAction: (Ad) -> Unit,
    private val finishedAction: () -> Unit
): AdRenderCallback {

    override fun onAdShow(ad: Ad, width: Int, height: Int) {
        showAction.invoke(ad)
    }

    override fun onAdClosed(ad: Ad) {
        finishedAction.invoke()
    }
}
