/*
 * Data holder pairing an Int lockSet with a mutable index list.
 */
package com.bytedance.sdk.djx.proguard.drama

data class DramaUnlockModel(
    val lockSet: Int,
    val unlockIndexList: MutableList<Int>
)
