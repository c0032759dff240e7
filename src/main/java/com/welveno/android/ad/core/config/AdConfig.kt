/*
 * Holds the ad module's setup: providers for app, ad slot, user and channel data, the splash view,
 * an optional reward overlay view, string keys, boolean flags and two time windows in epoch
 * milliseconds. The two window checks compare the device clock against those bounds, and toString
 * flattens most fields into newline-separated text. As a data class, its equals, hashCode and copy
 * cover every constructor field, while toString is overridden.
 */
package com.welveno.android.ad.core.config

import com.welveno.android.ad.core.splash.SplashAdView

/**
 * 广告配置
 *
 * @property appInfoProvider 应用配置
 * @property adParamsProvider 广告参数
 * @property userIdProvider 用户ID
 * @property channelInfoProvider 渠道信息
 * @property splashAdView 开屏广告view
 * @property accessPem 服务访问pem
 * @property umengAppKey 友盟统计key
 */
data class AdConfig(
    val appInfoProvider: AppInfoProvider,
    val adParamsProvider: AdParamsProvider,
    val userIdProvider: UserIdProvider = UserIdProvider.Empty,
    val channelInfoProvider: ChannelInfoProvider,
    val splashAdView: SplashAdView,
    val rewardCustomFloatView: RewardCustomFloatView? = null,
    val accessPem: String,
    val umengAppKey: String,
    val marketLinkForceUseChannel: Boolean = false,
    val alist: Boolean = false,
    val installUninstallListen: Boolean = true,
    val adInitStartTime: Long = 0,
    val adInitEndTime: Long = 0,
    val oaidStartTime: Long = 0,
    val oaidEndTime: Long = 0,
) {
    /**
     * Returns true only when both bounds are nonzero and the current time falls in the inclusive
     * range. With start 1000 and end 2000, times 1000 and 2000 give true and 2001 gives false. A
     * zero bound always gives false, and so does a start later than the end.
     */
    internal fun inLocalCompliantTime(): Boolean {
        if (adInitStartTime == 0L || adInitEndTime == 0L) {
            return false
        }
        // Reads the device wall clock, so the result shifts if the system time is changed.
        val now = System.currentTimeMillis()
        return now >= adInitStartTime && now <= adInitEndTime
    }

    /**
     * Applies the same inclusive, zero-disabled check as inLocalCompliantTime to oaidStartTime and
     * oaidEndTime.
     */
    internal fun inOaidCompliantTime(): Boolean {
        if (oaidStartTime == 0L || oaidEndTime == 0L) {
            return false
        }
        val now = System.currentTimeMillis()
        return now >= oaidStartTime && now <= oaidEndTime
    }

    /**
     * Reads each provider property at call time and joins one labelled line per setting, each
     * ending with a newline. The userIdProvider, splashAdView and rewardCustomFloatView fields are
     * left out.
     */
    override fun toString(): String {
        val appInfo =
            "appInfo ==>  appName: ${appInfoProvider.appName}" +
                ", version : ${appInfoProvider.version}, appClient: ${appInfoProvider.appClient}" +
                ", projectId: ${appInfoProvider.projectId}"
        val adParams =
            "adParams ==> appId: ${adParamsProvider.pangolinId}" +
                ", splashAdId, ${adParamsProvider.splashAdId}" +
                ", rewardAdId: ${adParamsProvider.rewardAdId}" +
                ", insertAdId: ${adParamsProvider.interstitialAdId}" +
                ", feedAdId: ${adParamsProvider.feedAdId}" +
                ", fullAdId: ${adParamsProvider.fullAdId}" +
                "{}"
        val channelInfo =
            "channelInfo ==> channel: ${channelInfoProvider.channel}" +
                ", realChannel: ${channelInfoProvider.realChannel}"
        val accessPemInfo = "accessPem ==> $accessPem"
        val marketLinkForceUseChannelInfo =
            "marketLinkForceUseChannel ==> $marketLinkForceUseChannel"
        val umengAppKeyInfo = "umengAppKey ==> $umengAppKey"
        val alistInfo = "alist ==> $alist"
        val installUninstallListenInfo = "installUninstallListen ==> $installUninstallListen"
        val adInitStartTimeInfo = "adInitStartTime ==> $adInitStartTime"
        val adInitEndTimeInfo = "adInitEndTime ==> $adInitEndTime"
        val oaidStartTimeInfo = "oaidStartTime ==> $oaidStartTime"
        val oaidEndTimeInfo = "oaidEndTime ==> $oaidEndTime"
        return appInfo +
            "\n" + adParams +
            "\n" + channelInfo +
            "\n" + accessPemInfo +
            "\n" + marketLinkForceUseChannelInfo +
            "\n" + umengAppKeyInfo +
            "\n" + alistInfo +
            "\n" + installUninstallListenInfo +
            "\n" + adInitStartTimeInfo +
            "\n" + adInitEndTimeInfo +
            "\n" + oaidStartTimeInfo +
            "\n" + oaidEndTimeInfo +
            "\n"
    }
}
