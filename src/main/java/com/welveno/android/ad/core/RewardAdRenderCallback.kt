package com.welveno.android.ad.core

import androidx.annotation.RestrictTo

/**
 * Codes passed to onInvalid match the ErrorRewardAd constants in ErrorCode.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
interface RewardAdRenderCallback : AdRenderCallback {
    /**
     * 广告被展示完毕，给予奖励
     */
    fun onReward()

    /**
     * 广告展示时无效，code应为如下值之一
     *
     * SDK_NOT_INIT = -3：SDK未初始化
     *
     * VIDEO_ERROR = -2: 视频播放错误
     *
     * AD_NOT_READY = -1：广告没有初始化
     *
     * INVALID = 0：无效
     */
    fun onInvalid(code: Int)
}
