package com.welveno.android.ad.core

/**
 * Takes an Ad and returns without using it, so invoking it does nothing.
 */
internal object StartLocalSplashAdShowNoOp : (Ad) -> Unit {
    override fun invoke(p1: Ad) = Unit
}
