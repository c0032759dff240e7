/*
 * A do-nothing finished handler for feed rendering, taking no arguments.
 */
package com.welveno.android.ad.core

private val RenderFeedAdFinishedNoOp: () -> Unit = {}
