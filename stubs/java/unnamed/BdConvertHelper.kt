// Stand-in for the conversion tracking SDK, an ad attribution service that cannot be had here: it
// keeps the config it is given and, when asked to send the launch event, reads the oaid and
// android id providers and logs the event instead of sending it anywhere.
package unnamed

import android.app.Application
import android.content.Context
import android.util.Log

interface OaidProvider {
    fun get(): String
}

interface AndroidIdProvider {
    fun get(): String
}

class BdConvertConfig {
    var enabled = false
        private set
    var debug = false
        private set
    var oaidProvider: OaidProvider? = null
        private set
    var androidIdProvider: AndroidIdProvider? = null
        private set

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    fun setDebug(debug: Boolean) {
        this.debug = debug
    }

    fun setOaidProvider(provider: OaidProvider) {
        oaidProvider = provider
    }

    fun setAndroidIdProvider(provider: AndroidIdProvider) {
        androidIdProvider = provider
    }
}

object BdConvertHelper {
    private const val TAG = "BdConvert"
    private var config: BdConvertConfig? = null

    @JvmStatic
    fun init(application: Application, config: BdConvertConfig) {
        this.config = config
    }

    @JvmStatic
    fun sendLaunchEvent(context: Context) {
        val config = config ?: return
        val oaid = config.oaidProvider?.get().orEmpty()
        val androidId = config.androidIdProvider?.get().orEmpty()
        Log.d(TAG, "launch event: oaid=$oaid, androidId=$androidId, enabled=${config.enabled}")
    }
}
