package com.welveno.android.ad.core

/**
 * A no-argument action whose invocation does nothing at all.
 */
internal object StartLocalSplashAdFinishedNoOp : () -> Unit {
    override fun invoke() = Unit
}
