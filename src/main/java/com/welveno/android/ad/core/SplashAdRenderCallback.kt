/*
 * Relays splash render events to the caller on the activity's UI thread: a show goes to onAdShow,
 * while either a close or a show failure ends in onAdFinished.
 */
package com.welveno.android.ad.core

import android.app.Activity

/**
 * 开屏广告回调
 *
 * @param activity activity
 * @param onAdShow 展示callback
 * @param onAdFinished 开屏广告结束(关闭或者展示失败)
 */
internal class SplashAdRenderCallback(
    private val activity: Activity,
    private val onAdShow: (Ad) -> Unit,
    private val onAdFinished: () -> Unit
) : AdRenderCallback {

    override fun onAdClosed(ad: Ad) {
        activity.runOnUiThread {
            onAdFinished.invoke()
        }
    }

    override fun onAdShow(ad: Ad, w: Int, h: Int) {
        // The interface's default behaviour runs first, on the calling thread, before the
        // UI-thread post.
        super.onAdShow(ad, w, h)
        activity.runOnUiThread {
            onAdShow.invoke(ad)
        }
    }

    override fun onAdShowFail(code: Int, message: String?) {
        // Same ordering: the default handling runs synchronously, then onAdFinished is posted.
        super.onAdShowFail(code, message)
        activity.runOnUiThread {
            onAdFinished.invoke()
        }
    }
}
