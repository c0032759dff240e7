/*
 * An action that takes an Int code, ignores it and does nothing.
 */
package com.welveno.android.ad.core

internal object StartLocalRewardAdInvalidNoOp : (Int) -> Unit {
    override fun invoke(p1: Int) = Unit
}
