package com.welveno.android.ad.core

/**
 * A no-argument action whose invocation does nothing at all.
 */
internal object AdLoadersStartLocalSplashAd3 : () -> Unit {
    override fun invoke() = Unit
}
