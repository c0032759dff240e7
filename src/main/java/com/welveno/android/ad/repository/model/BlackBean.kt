/*
 * Holds one nullable isBlack string and has no save step of its own.
 */
package com.welveno.android.ad.repository.model

import androidx.annotation.Keep

@Keep
data class BlackBean(
    /** 是否用户加白 */
    val isBlack: String?
)
