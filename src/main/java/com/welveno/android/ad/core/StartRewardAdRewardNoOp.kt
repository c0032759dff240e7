/*
 * A no-argument action that returns Unit and has no effect.
 */
package com.welveno.android.ad.core

internal object StartRewardAdRewardNoOp : () -> Unit {
    override fun invoke() = Unit
}
