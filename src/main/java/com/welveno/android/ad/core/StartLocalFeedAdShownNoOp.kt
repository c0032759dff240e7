/*
 * A stateless singleton shown callback that ignores the ad and its size.
 */
package com.welveno.android.ad.core

internal object StartLocalFeedAdShownNoOp : (Ad, Int, Int) -> Unit {
    override fun invoke(p1: Ad, p2: Int, p3: Int) = Unit
}
