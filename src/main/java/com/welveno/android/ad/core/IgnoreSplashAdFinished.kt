/*
 * Provides one shared no-argument callback; calling it has no effect whatsoever.
 */
package com.welveno.android.ad.core

internal object IgnoreSplashAdFinished : () -> Unit {
    override fun invoke() {
        // no-op
    }
}
