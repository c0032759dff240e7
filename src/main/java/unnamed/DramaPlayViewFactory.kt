/*
 * Builds a drama player platform view for each Flutter request, with its view id, from the
 * activity and messenger this factory holds.
 */
package unnamed

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.example.flutter_gromore_new.view.drama_play.DramaPlayView
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class DramaPlayViewFactory(
    private val messenger: BinaryMessenger,
    private val activity: FragmentActivity
) : PlatformViewFactory(StandardMessageCodec()) {

    /**
     * A null or non-map args value gives the view an empty map instead of failing.
     */
    @Suppress("UNCHECKED_CAST")
    override fun create(context: Context, viewId: Int, args: Any?): PlatformView =
        DramaPlayView(activity, messenger, viewId, args as? Map<String, Any> ?: emptyMap())
}
