/*
 * Splash render callback that forwards show, show-failure and close events to the lambdas, posting
 * each one onto the given activity's UI thread.
 */
package com.welveno.android.ad.core

import android.app.Activity

class LocalSplashAdRenderCallback(
    private val activity: Activity,
    private val showAction: (Ad) -> Unit,
    private val finishedAction: () -> Unit
): AdRenderCallback {

    override fun onAdShow(ad: Ad, width: Int, height: Int) {
        super.onAdShow(ad, width, height)
        activity.runOnUiThread {
            showAction.invoke(ad)
        }
    }

    /**
     * A failed show ends the splash the same way a close does, through finishedAction.
     */
    override fun onAdShowFail(code: Int, message: String?) {
        super.onAdShowFail(code, message)
        activity.runOnUiThread {
            finishedAction.invoke()
        }
    }

    override fun onAdClosed(ad: Ad) {
        activity.runOnUiThread {
            finishedAction.invoke()
        }
    }
}
