/*
 * Opens an ad's target by jumpType: "1" loads jumpUrl in the in-app web view activity, "2" hands
 * it to MarketUtils.startMarket, and "3" sends a hap scheme view intent. Any other value does
 * nothing.
 */
package com.welveno.android.ad.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

import com.welveno.android.ad.activity.AdWebViewActivity

/**
 * 广告跳转帮助类
 */
object JumpHelper {
    fun jump(context: Context, jumpType: String, jumpUrl: String) {
        when (jumpType) {
            "1" -> {
                AdWebViewActivity.launch(context, jumpUrl)
            }

            "2" -> {
                MarketUtils.getTools().startMarket(context, jumpUrl)
            }

            "3" -> {
                val url = "hap://app/$jumpUrl"
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(url)
                // Nothing opens when no app handles the hap scheme.
                try {
                    context.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                }
            }
        }
    }
}
