/*
 * Provides one shared no-argument callback whose invocation does nothing.
 */
package com.welveno.android.ad.core

internal object IgnoreLocalFeedAdFinished : () -> Unit {
    override fun invoke() {
        // no-op
    }
}
