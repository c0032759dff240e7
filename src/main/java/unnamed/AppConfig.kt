package unnamed

import com.welveno.android.ad.core.config.AppInfoProvider
import io.flutter.plugin.common.MethodCall

/**
 * The app's info from the arguments of initAd; a missing value is "".
 */
class AppConfig(call: MethodCall) : AppInfoProvider {
    override val appName: String = call.argument<String>("appName") ?: ""
    override val version: String = call.argument<String>("version") ?: ""
    override val appClient: String = call.argument<String>("appClient") ?: ""
    override val projectId: String = call.argument<String>("projectId") ?: ""
}
