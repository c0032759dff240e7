package unnamed

import com.welveno.android.ad.core.config.ChannelInfoProvider
import io.flutter.plugin.common.MethodCall

/**
 * The distribution channel from the arguments of initAd; a missing value is "".
 */
class ChannelInfoConfig(call: MethodCall) : ChannelInfoProvider {
    override val channel: String = call.argument<String>("channel") ?: ""
    override val realChannel: String = call.argument<String>("realChannel") ?: ""
}
