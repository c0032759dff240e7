/*
 * A do-nothing shown handler that ignores the ad and both integers.
 */
package com.welveno.android.ad.core

private val RenderFeedAdShownNoOp: (Ad, Int, Int) -> Unit = { _, _, _ -> }
