package com.welveno.android.ad.core

/**
 * An action that receives an Int code and discards it without effect.
 */
internal object StartRewardAdInvalidNoOp : (Int) -> Unit {
    override fun invoke(p1: Int) = Unit
}
