package unnamed

import com.welveno.android.ad.core.config.AdParamsProvider
import io.flutter.plugin.common.MethodCall

/**
 * The ad ids from the arguments of initAd; a missing id is "", a missing reSplashTimeLimit 0.
 */
class AdParamsConfig(call: MethodCall) : AdParamsProvider {
    override val pangolinId: String = call.argument<String>("pangolinId") ?: ""
    override val splashAdId: String = call.argument<String>("splashAdId") ?: ""
    override val rewardAdId: String = call.argument<String>("rewardAdId") ?: ""
    override val interstitialAdId: String = call.argument<String>("interstitialAdId") ?: ""
    override val feedAdId: String = call.argument<String>("feedAdId") ?: ""
    override val fullAdId: String = call.argument<String>("fullAdId") ?: ""
    // Dart may send it as a number or as a string of one.
    override val reSplashTimeLimit: Long =
        call.argument<Any>("reSplashTimeLimit")?.toString()?.toLongOrNull() ?: 0L
}
