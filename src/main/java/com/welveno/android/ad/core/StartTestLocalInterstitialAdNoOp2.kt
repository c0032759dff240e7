package com.welveno.android.ad.core

/**
 * Another empty zero-argument callback, behaving the same as StartTestLocalInterstitialAdNoOp1.
 */
class StartTestLocalInterstitialAdNoOp2 : () -> Unit {
    override fun invoke() {

    }
}
