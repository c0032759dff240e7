/*
 * Integer result codes for ad operations: 200 means success, every other value is a failure,
 * including 0 for an invalid reward ad.
 */
package com.welveno.android.ad.core

/**
 * 广告相关的结果码
 */
object ErrorCode {

    const val Success = 200

    const val ErrorRewardAdNotReady = -1

    const val ErrorRewardAdVideoError = -2

    const val ErrorRewardAdSdkNotInit = -3

    const val ErrorRewardAdInvalid = 0

    const val ErrorInternalApi = -5

    const val ErrorAdLoadFailed = -6

    const val ErrorRewardAdUnknown = -100

    const val ErrorNetworkInvalid = -99
}
