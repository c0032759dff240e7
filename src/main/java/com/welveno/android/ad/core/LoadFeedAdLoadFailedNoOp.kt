/*
 * A do-nothing load-failure handler that discards both its Int and String arguments.
 */
package com.welveno.android.ad.core

private val LoadFeedAdLoadFailedNoOp: (Int, String?) -> Unit = { _, _ -> }
