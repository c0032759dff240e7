/*
 * Provides one shared callback that receives an Ad and discards it.
 */
package com.welveno.android.ad.core

internal object IgnoreSplashAdLoaded : (Ad) -> Unit {
    override fun invoke(ad: Ad) {
        // no-op
    }
}
