/*
 * Receives the outcome of rendering an ad; show, show-failure and click default to Timber debug
 * logging, so an implementer only has to supply onAdClosed.
 */
package com.welveno.android.ad.core

import androidx.annotation.RestrictTo
import timber.log.Timber

@RestrictTo(RestrictTo.Scope.LIBRARY)
interface AdRenderCallback {
    /**
     * 广告展示
     */
    fun onAdShow(ad: Ad, width: Int, height: Int) {
        // Only the size is logged; the ad itself is not used here.
        Timber.d("AdCallback onAdShow width $width , height $height")
    }

    /**
     * 广告展示失败
     */
    fun onAdShowFail(code: Int, message: String?) {
        Timber.d("AdCallback onAdShowFail code $code, message $message")
    }

    /**
     * 广告被点击
     */
    fun onAdClicked(ad: Ad) {
        Timber.d("AdCallback onAdClicked ")
    }

    /**
     * 广告被关闭
     */
    fun onAdClosed(ad: Ad)
}
