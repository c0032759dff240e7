// Stand-in for the Flutter engine's platform view (the plug-in's host, which no registry serves):
// an Android view that Dart places in its layout.
package io.flutter.plugin.platform

import android.view.View

interface PlatformView {
    fun getView(): View

    fun dispose()
}
