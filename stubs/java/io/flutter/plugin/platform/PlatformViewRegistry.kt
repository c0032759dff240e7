// Stand-in for the Flutter engine's platform view registry (the plug-in's host, which no registry
// serves). FlutterEngine implements it.
package io.flutter.plugin.platform

fun interface PlatformViewRegistry {
    /** Returns false when a factory is already registered for [viewTypeId]. */
    fun registerViewFactory(viewTypeId: String, factory: PlatformViewFactory): Boolean
}
