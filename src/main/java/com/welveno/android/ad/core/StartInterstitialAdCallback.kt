/*
 * Turns an interstitial ad's render events into two caller callbacks: onShow gets the shown ad,
 * and onFinished runs when the ad closes or fails to show. Each is posted through runOnUiThread,
 * so it runs on the UI thread.
 */
package com.welveno.android.ad.core

import android.app.Activity

class StartInterstitialAdCallback(
    private val activity: Activity,
    private val onShow: (Ad) -> Unit,
    private val onFinished: () -> Unit,
) : AdRenderCallback {
    override fun onAdShow(ad: Ad, width: Int, height: Int)  {
        // The inherited handling runs first, on the thread that reports the event.
        super.onAdShow(ad, width, height)
        activity.runOnUiThread { onShow.invoke(ad) }
    }

    override fun onAdClicked(ad: Ad) {
        super.onAdClicked(ad)
    }

    override fun onAdClosed(ad: Ad) {
        activity.runOnUiThread {
            onFinished.invoke()
        }
    }

    /**
     * A failed show ends the interstitial the same way a close does, through onFinished.
     */
    override fun onAdShowFail(errorCode: Int, message: String?) {
        super.onAdShowFail(errorCode, message)
        activity.runOnUiThread {
            onFinished.invoke()
        }
    }

}
