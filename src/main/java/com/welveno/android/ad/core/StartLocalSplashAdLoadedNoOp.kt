package com.welveno.android.ad.core

/**
 * An action that accepts an Ad and discards it, so invoking it has no effect.
 */
internal object StartLocalSplashAdLoadedNoOp : (Ad) -> Unit {
    override fun invoke(p1: Ad) = Unit
}
