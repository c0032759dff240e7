// Stand-in for the short-drama SDK: its preference files, kept in SharedPreferences of the context
// given to DJXSdk.init.
package com.bytedance.sdk.djx.utils

import android.content.Context
import android.content.SharedPreferences
import com.bytedance.sdk.djx.DJXSdk

class SP private constructor(private val prefs: SharedPreferences) {

    fun getFloat(key: String, defaultValue: Float): Float = prefs.getFloat(key, defaultValue)

    fun put(key: String, value: Float) {
        prefs.edit().putFloat(key, value).apply()
    }

    companion object {
        @JvmStatic
        fun ttPlayerGlobalSpeed(): SP {
            val context = DJXSdk.context ?: error("DJXSdk.init must run first")
            return SP(context.getSharedPreferences("djxsdk_tt_player", Context.MODE_PRIVATE))
        }
    }
}
