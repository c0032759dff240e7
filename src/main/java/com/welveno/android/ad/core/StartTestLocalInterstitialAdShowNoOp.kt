/*
 * Zero-argument function object that does nothing when invoked.
 */
package com.welveno.android.ad.core

class StartTestLocalInterstitialAdShowNoOp : () -> Unit {
    override fun invoke() {

    }
}
