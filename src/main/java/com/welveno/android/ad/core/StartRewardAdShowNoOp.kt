/*
 * An action that accepts an Ad and ignores it, so invoking it does nothing.
 */
package com.welveno.android.ad.core

internal object StartRewardAdShowNoOp : (Ad) -> Unit {
    override fun invoke(p1: Ad) = Unit
}
