// Stand-in for the Flutter engine's platform view factory (the plug-in's host, which no registry
// serves): creates the view of one registered view type when Dart asks for it.
package io.flutter.plugin.platform

import android.content.Context
import io.flutter.plugin.common.MessageCodec

abstract class PlatformViewFactory(val createArgsCodec: MessageCodec<Any>?) {

    /** [args] are the creation params Dart gave, passed in-process. */
    abstract fun create(context: Context, viewId: Int, args: Any?): PlatformView
}
