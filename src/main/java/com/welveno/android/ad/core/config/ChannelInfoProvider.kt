/*
 * Exposes the channel and real channel strings that AdConfig.toString prints.
 */
package com.welveno.android.ad.core.config

interface ChannelInfoProvider {
    /**
     * 渠道号
     */
    val channel: String

    /**
     * 真实渠道号
     */
    val realChannel: String
}
