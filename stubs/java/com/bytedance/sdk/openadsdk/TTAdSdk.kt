// Stand-in for the ad network SDK: an ad service that cannot be had here. It inits and starts
// (failing when the app id is empty), is ready after a successful start, and hands out ad
// loaders. Only the members that the project calls; every callback is posted on the main thread.
package com.bytedance.sdk.openadsdk

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.bytedance.sdk.openadsdk.mediation.init.MediationConfig

object TTAdSdk {

    interface Callback {
        fun success()
        fun fail(code: Int, msg: String?)
    }

    internal val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    private var config: TTAdConfig? = null

    @Volatile
    private var ready = false

    fun init(context: Context, config: TTAdConfig): Boolean {
        this.config = config
        return config.appId.isNotEmpty()
    }

    fun start(callback: Callback) {
        val appId = config?.appId
        mainHandler.post {
            when {
                appId == null -> callback.fail(4000, "sdk is not initialised")
                appId.isEmpty() -> callback.fail(4001, "app id is empty")
                else -> {
                    ready = true
                    callback.success()
                }
            }
        }
    }

    fun isSdkReady(): Boolean = ready

    fun getAdManager(): TTAdManager = TTAdManager
}

object TTAdManager {
    fun createAdNative(context: Context): TTAdNative = TTAdNative(context)
}

class TTAdConfig private constructor(val appId: String) {
    class Builder {
        private var appId = ""
        fun appId(appId: String) = apply { this.appId = appId }
        fun appName(appName: String) = this
        fun debug(debug: Boolean) = this
        fun useMediation(useMediation: Boolean) = this
        fun directDownloadNetworkType(vararg types: Int) = this
        fun titleBarTheme(theme: Int) = this
        fun customController(controller: TTCustomController) = this
        fun allowShowNotify(allow: Boolean) = this
        fun setMediationConfig(config: MediationConfig) = this
        fun build() = TTAdConfig(appId)
    }
}

abstract class TTCustomController {
    open fun alist(): Boolean = true
    open fun isCanUsePhoneState(): Boolean = true
    open fun userPrivacyConfig(): Map<String, Any>? = null
}
