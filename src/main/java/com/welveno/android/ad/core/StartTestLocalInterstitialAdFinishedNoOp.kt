package com.welveno.android.ad.core

/**
 * Another empty zero-argument callback, behaving the same as StartTestLocalInterstitialAdShowNoOp.
 */
class StartTestLocalInterstitialAdFinishedNoOp : () -> Unit {
    override fun invoke() {

    }
}
