/*
 * A stateless singleton show callback that ignores the ad it receives.
 */
package com.welveno.android.ad.core

internal object StartInterstitialAdShowNoOp : (Ad) -> Unit {
    override fun invoke(p1: Ad) = Unit
}
