// Stand-in for the short-drama SDK: one drama of the catalog (index is the episode it is on).
package com.bytedance.sdk.djx.model

data class DJXDrama(
    val id: Long = 0,
    val title: String = "",
    val coverImage: String = "",
    /** 0: still running, 1: finished. */
    val status: Int = 0,
    val total: Int = 0,
    val type: String = "",
    val desc: String = "",
    var index: Int = 1
)
