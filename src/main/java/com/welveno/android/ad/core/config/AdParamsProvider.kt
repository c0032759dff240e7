/*
 * Supplies the ad network app ID, one slot ID per ad format and a splash reload time limit.
 * AdConfig.toString prints every one of these except reSplashTimeLimit.
 */
package com.welveno.android.ad.core.config

interface AdParamsProvider {
    /**
     * 穿山甲ID
     */
    val pangolinId: String

    val splashAdId: String

    /**
     * 激励广告id
     */
    val rewardAdId: String

    /**
     * 插屏广告id
     */
    val interstitialAdId: String

    /**
     * 信息流广告id
     */
    val feedAdId: String

    /**
     * 全屏广告id
     */
    val fullAdId: String

    /**
     * 开屏广告再次加载的时间限制
     */
    val reSplashTimeLimit:Long
}
