package com.example.flutter_gromore_new

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import unnamed.GromoreAdPlugin

/**
 * The plug-in's start. Once the engine and a host activity are attached it creates the handler,
 * GromoreAdPlugin, makes it the handler of the method channel and the event channel and registers
 * its platform views; it lets go of the channels when the activity or the engine goes.
 */
class FlutterGromoreNewPlugin : FlutterPlugin, ActivityAware {

    private var pluginBinding: FlutterPlugin.FlutterPluginBinding? = null
    private var methodChannel: MethodChannel? = null
    private var eventChannel: EventChannel? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        pluginBinding = binding
        methodChannel = MethodChannel(binding.binaryMessenger, "flutter_gromore_new")
        eventChannel = EventChannel(binding.binaryMessenger, "flutter_gromore_new_event")
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        onDetachedFromActivity()
        pluginBinding = null
        methodChannel = null
        eventChannel = null
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        val flutterPluginBinding = pluginBinding ?: return
        val plugin = GromoreAdPlugin(binding.activity, flutterPluginBinding)
        methodChannel?.setMethodCallHandler(plugin)
        eventChannel?.setStreamHandler(plugin)
        plugin.registerPlatformViews()
    }

    override fun onDetachedFromActivity() {
        methodChannel?.setMethodCallHandler(null)
        eventChannel?.setStreamHandler(null)
        // GromoreAdPlugin listens on these two channels itself.
        pluginBinding?.binaryMessenger?.apply {
            setMessageHandler("flutter_gromore_new_message", null)
            setMessageHandler("flutter_gromore_new_event/work_flow", null)
        }
    }

    override fun onDetachedFromActivityForConfigChanges() = onDetachedFromActivity()

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) =
        onAttachedToActivity(binding)
}
