/*
 * Function object for an ad-loaded event that ignores the ad.
 */
package com.welveno.android.ad.core

class StartTestLocalInterstitialAdLoadedNoOp : (Ad) -> Unit {

    override fun invoke(ad: Ad) {

    }
}
