package unnamed

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.welveno.android.ad.core.AdLoaders
import io.flutter.plugin.platform.PlatformView

/**
 * The feed ad platform view: starts a feed ad in its container when created and reports it to
 * Dart as "feedType" events carrying the adUUID of the creation params.
 */
class FeedView(context: Context, params: Map<*, *>, private val plugin: GromoreAdPlugin) : PlatformView {

    private val container = FrameLayout(context)

    init {
        val adUUID = params["adUUID"]?.toString() ?: ""
        // The ad needs an activity; the engine creates platform views with its host activity.
        (context as? Activity)?.let { activity ->
            AdLoaders.startFeedAd(
                activity,
                container,
                onAdLoaded = {
                    plugin.sendEvent(EventMessage("feedType", "onLoaded", adUUID, HashMap<String, Any>()))
                },
                onAdShown = { _, width, height ->
                    plugin.sendEvent(
                        EventMessage("feedType", "onShow", adUUID, hashMapOf<String, Any>("width" to width, "height" to height))
                    )
                },
                onAdFinished = {
                    plugin.sendEvent(EventMessage("feedType", "onClose", adUUID, HashMap<String, Any>()))
                })
        }
    }

    override fun getView(): View = container

    override fun dispose() {
        container.removeAllViews()
    }
}
