// Stand-in for the short-drama SDK: the small value types of its model package.
package com.bytedance.sdk.djx.model

class DJXError(val code: Int, val msg: String?) {
    companion object {
        const val NOT_STARTED = -2
        const val NO_SETTINGS = -3
        const val BAD_REQUEST = -4
        const val NO_AD = -5
    }
}

class DJXOthers

enum class DJXDramaUnlockAdMode { MODE_COMMON }

class DJXEpisodeStatus

class Drama

open class DramaFeed

class DramaDetail : DramaFeed()
