/*
 * Provides one shared callback taking an Ad, width and height, ignoring all.
 */
package com.welveno.android.ad.core

internal object IgnoreLocalFeedAdShownWithSize : (Ad, Int, Int) -> Unit {
    override fun invoke(ad: Ad, width: Int, height: Int) {
        // no-op
    }
}
