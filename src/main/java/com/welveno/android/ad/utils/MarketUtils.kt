package com.welveno.android.ad.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * 应用市场跳转
 */
class MarketUtils private constructor() {

    /**
     * A url without a scheme is taken as a package name and opened as a market details link.
     */
    fun startMarket(context: Context, url: String) {
        val link = if (url.contains("://")) url else "market://details?id=$url"
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            AdLog.e("CJAdSdk", e, "no market app for $link")
        }
    }

    companion object {
        private val instance by lazy { MarketUtils() }

        @JvmStatic
        fun getTools(): MarketUtils = instance
    }
}
