package com.welveno.android.ad.core

import android.view.View

/**
 * requestId is the key in AdAutoRelease's cache, so a repeated id replaces the earlier ad.
 */
interface Ad {
    /**
     * Request id of this ad.
     */
    val requestId: String

    /**
     * [Ad] ecpm info, -1 if there is no ecpm.
     */
    val cpm: Int
        get() = -1

    /**
     * The view of the ad, or null if it has none.
     */
    val adView: View?

    /**
     * Any type of [Ad] can be destroyed by calling [destroy] to release memory.
     */
    fun destroy()
}
