/*
 * A no-argument action that does nothing when invoked, usable as an empty callback.
 */
package com.welveno.android.ad.core

internal object StartLocalRewardAdRewardNoOp : () -> Unit {
    override fun invoke() = Unit
}
