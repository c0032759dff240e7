/*
 * A stateless singleton loaded callback that ignores the ad it receives.
 */
package com.welveno.android.ad.core

internal object StartLocalFeedAdLoadedNoOp : (Ad) -> Unit {
    override fun invoke(p1: Ad) = Unit
}
