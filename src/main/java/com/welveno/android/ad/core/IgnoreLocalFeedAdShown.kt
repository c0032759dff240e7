/*
 * Provides one shared callback that accepts an Ad and ignores it.
 */
package com.welveno.android.ad.core

internal object IgnoreLocalFeedAdShown : (Ad) -> Unit {
    override fun invoke(ad: Ad) {
        // no-op
    }
}
