/*
 * Wraps Umeng analytics setup. preInit and init both pass the app key and channel from
 * AdSdk.adConfig. init returns early once UMConfigure.isInit is true, so repeated calls are
 * harmless. onEvent drops events until init has run, and tags each event with the channel.
 */
package com.welveno.android.ad.utils

import android.content.Context
import com.welveno.android.ad.core.AdSdk
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

object UmengHelper {
    fun init(context: Context) {
        if (UMConfigure.isInit) {
            return
        }
        AdLog.d("CJAdSdk.Init", "init umeng sdk.")
        UMConfigure.init(
            context,
            AdSdk.adConfig.umengAppKey,
            AdSdk.adConfig.channelInfoProvider.channel,
            UMConfigure.DEVICE_TYPE_PHONE,
            ""
        )
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
        AdLog.d("CJAdSdk.Init", "umeng sdk init success.")
    }

    fun preInit(context: Context) {
        UMConfigure.preInit(
            context,
            AdSdk.adConfig.umengAppKey,
            AdSdk.adConfig.channelInfoProvider.channel
        )
    }

    fun onEvent(context: Context, action: String) {
        if (!UMConfigure.isInit) {
            return
        }
        // The channel is passed as the event label, so events can be split by distribution
        // channel.
        MobclickAgent.onEvent(context, action, AdSdk.adConfig.channelInfoProvider.channel)
    }
}
