/*
 * Loads one interstitial ad into the shared ad pool for later use, and logs whether the preload
 * succeeded.
 */
package com.welveno.android.ad.core

import android.app.Activity
import com.welveno.android.ad.core.interstitial.InterstitialAdLoader
import com.welveno.android.ad.utils.AdLog

internal suspend fun preloadInterstitialAd(
    activity: Activity
) {
    val loader = InterstitialAdLoader(false)
    when (val state = loader.load(activity)) {
        is AdLoadState.Success -> {
            AdLoaders.adPool.add(state.ad)
            AdLog.d("CJAdSdk.AdLoad", "preload InterstitialAd success.")
        }

        else -> {
            // Error and any other non-success state both land here, so nothing enters the pool.
            AdLog.d("CJAdSdk.AdLoad", "preload InterstitialAd failed.")
        }
    }
}
