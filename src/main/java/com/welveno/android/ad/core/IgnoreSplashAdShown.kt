/*
 * Provides one shared Ad-accepting callback whose body performs no work.
 */
package com.welveno.android.ad.core

internal object IgnoreSplashAdShown : (Ad) -> Unit {
    override fun invoke(ad: Ad) {
        // no-op
    }
}
