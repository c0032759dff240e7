/*
 * A do-nothing loaded handler that ignores the ad it receives.
 */
package com.welveno.android.ad.core

private val LoadFeedAdLoadedNoOp: (Ad) -> Unit = {

}
