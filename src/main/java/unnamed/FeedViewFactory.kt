/*
 * Builds one FeedView per Flutter platform view request and gives it the plugin, through which the
 * view sends its events to Dart.
 */
package unnamed

import android.content.Context
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class FeedViewFactory(
    messenger: BinaryMessenger,
    private val plugin: GromoreAdPlugin
) : PlatformViewFactory(StandardMessageCodec()) {

    /**
     * Non-map args become an empty map, which leaves FeedView with an empty adUUID.
     */
    override fun create(context: Context, viewId: Int, args: Any?): PlatformView =
        FeedView(context, args as? Map<*, *> ?: emptyMap<Any, Any>(), plugin)
}
