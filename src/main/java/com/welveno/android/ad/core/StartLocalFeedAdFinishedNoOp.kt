/*
 * A stateless singleton finish callback that does nothing when it is called.
 */
package com.welveno.android.ad.core

internal object StartLocalFeedAdFinishedNoOp : () -> Unit {
    override fun invoke() = Unit
}
