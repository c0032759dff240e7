// Stand-in for the short-drama SDK: its content server cannot be had here, so this small
// replacement serves the drama catalog in djx/catalog.json (class path) and plain player pages.
package com.bytedance.sdk.djx

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.bytedance.sdk.djx.model.DJXError

object DJXSdk {

    /** Told once whether the start succeeded. */
    fun interface StartListener {
        fun onStartComplete(success: Boolean, message: String, error: DJXError?)
    }

    internal var context: Context? = null
        private set
    private var settingsName: String? = null
    internal var config: DJXSdkConfig? = null
        private set
    private var pendingStart: StartListener? = null
    internal var catalog: DJXCatalog? = null
        private set

    /** A start asked for before init runs once init has been called. */
    @JvmStatic
    fun init(context: Context, settingsName: String, config: DJXSdkConfig) {
        this.context = context.applicationContext
        this.settingsName = settingsName
        this.config = config
        pendingStart?.let {
            pendingStart = null
            start(it)
        }
    }

    /**
     * Succeeds after init with a settings name; fails without one. The start runs on the main
     * looper after the current call, so an init right after start is taken into account.
     */
    @JvmStatic
    fun start(listener: StartListener) {
        if (context == null) {
            pendingStart = listener
            return
        }
        Handler(Looper.getMainLooper()).post { startNow(listener) }
    }

    private fun startNow(listener: StartListener) {
        if (settingsName.isNullOrBlank()) {
            catalog = null
            val error = DJXError(DJXError.NO_SETTINGS, "no settings file name given to init")
            listener.onStartComplete(false, error.msg ?: "", error)
            return
        }
        catalog = DJXCatalog.load()
        listener.onStartComplete(true, "", null)
    }

    @JvmStatic
    fun isStartSuccess(): Boolean = catalog != null

    @JvmStatic
    fun service(): IDJXService = DJXCatalogService

    @JvmStatic
    fun factory(): IDJXWidgetFactory = DJXWidgetFactory
}
