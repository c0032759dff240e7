// Stand-in for the Flutter engine (the plug-in's host, which no registry serves). It attaches
// plug-ins, gives them the platform side's messenger and platform view registry, and plays the Dart
// side for the example and the tests: invoke a method, send a message, listen to an event channel,
// create a registered platform view. Values pass in-process; the Dart side's callbacks run on the
// main thread, as Dart's single isolate would see them.
package io.flutter.embedding.engine

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.StandardMethodCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory
import io.flutter.plugin.platform.PlatformViewRegistry
import java.util.concurrent.ConcurrentHashMap

class FlutterEngine(private val context: Context) {

    /** What reaches the Dart side: a reply to a call, or an event of a stream. */
    sealed class DartReply {
        data class Success(val value: Any?) : DartReply()
        data class Error(val code: String, val message: String?, val details: Any?) : DartReply()
        data object NotImplemented : DartReply()
        data object EndOfStream : DartReply()
    }

    private val platformHandlers = ConcurrentHashMap<String, BinaryMessenger.BinaryMessageHandler>()
    private val dartHandlers = ConcurrentHashMap<String, BinaryMessenger.BinaryMessageHandler>()
    private val factories = HashMap<String, PlatformViewFactory>()
    private val views = HashMap<Int, PlatformView>()
    private val plugins = ArrayList<FlutterPlugin>()
    private val mainHandler = Handler(Looper.getMainLooper())
    private var activity: Activity? = null

    /** Gets (channel, message) for each message the platform sends where Dart has no handler. */
    var onDartMessage: ((String, Any?) -> Unit)? = null

    val binaryMessenger: BinaryMessenger = object : BinaryMessenger {
        override fun send(channel: String, message: Any?, callback: BinaryMessenger.BinaryReply?) {
            onDartThread {
                val handler = dartHandlers[channel]
                if (handler != null) {
                    handler.onMessage(message) { callback?.reply(it) }
                } else {
                    onDartMessage?.invoke(channel, message)
                    callback?.reply(null)
                }
            }
        }

        override fun setMessageHandler(channel: String, handler: BinaryMessenger.BinaryMessageHandler?) {
            if (handler == null) platformHandlers.remove(channel) else platformHandlers[channel] = handler
        }
    }

    val platformViewRegistry = PlatformViewRegistry { viewTypeId, factory ->
        factories.putIfAbsent(viewTypeId, factory) == null
    }

    private val pluginBinding = FlutterPlugin.FlutterPluginBinding(
        context.applicationContext, binaryMessenger, platformViewRegistry
    )

    fun addPlugin(plugin: FlutterPlugin) {
        plugins += plugin
        plugin.onAttachedToEngine(pluginBinding)
        activity?.let { (plugin as? ActivityAware)?.onAttachedToActivity(ActivityPluginBinding(it)) }
    }

    fun attachToActivity(activity: Activity) {
        this.activity = activity
        plugins.filterIsInstance<ActivityAware>().forEach { it.onAttachedToActivity(ActivityPluginBinding(activity)) }
    }

    fun detachFromActivity() {
        plugins.filterIsInstance<ActivityAware>().forEach { it.onDetachedFromActivity() }
        activity = null
    }

    fun destroy() {
        views.keys.toList().forEach { disposePlatformView(it) }
        if (activity != null) detachFromActivity()
        plugins.forEach { it.onDetachedFromEngine(pluginBinding) }
        plugins.clear()
    }

    // ---- the Dart side ----

    /** Invokes [method] on a method channel; [onReply] gets its reply. */
    fun invokeMethod(channel: String, method: String, arguments: Any?, onReply: (DartReply) -> Unit) {
        sendToPlatform(channel, MethodCall(method, arguments)) {
            onReply(decode(it, DartReply.NotImplemented))
        }
    }

    /** Sends [message] on a basic message channel; [onReply] gets the reply, if one comes. */
    fun sendMessage(channel: String, message: Any?, onReply: (Any?) -> Unit = {}) {
        sendToPlatform(channel, message, onReply)
    }

    /** Listens to an event channel; [onEvent] gets each event, error and the end of the stream. */
    fun listen(channel: String, arguments: Any?, onEvent: (DartReply) -> Unit) {
        dartHandlers[channel] = BinaryMessenger.BinaryMessageHandler { envelope, reply ->
            onEvent(decode(envelope, DartReply.EndOfStream))
            reply.reply(null)
        }
        invokeMethod(channel, "listen", arguments) {}
    }

    fun cancel(channel: String, arguments: Any?) {
        dartHandlers.remove(channel)
        invokeMethod(channel, "cancel", arguments) {}
    }

    /** Creates a view of a registered type, with the host activity as its context. */
    fun createPlatformView(viewType: String, id: Int, params: Any?): PlatformView {
        val factory = factories[viewType] ?: throw IllegalStateException("unknown view type $viewType")
        return factory.create(activity ?: context, id, params).also { views[id] = it }
    }

    fun disposePlatformView(id: Int) {
        views.remove(id)?.dispose()
    }

    /** Reads a reply envelope; a null envelope gives [empty]. */
    private fun decode(envelope: Any?, empty: DartReply): DartReply {
        var decoded = empty
        StandardMethodCodec.decodeEnvelope(envelope, object : MethodChannel.Result {
            override fun success(result: Any?) {
                decoded = DartReply.Success(result)
            }

            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                decoded = DartReply.Error(errorCode, errorMessage, errorDetails)
            }

            override fun notImplemented() {}
        })
        return decoded
    }

    /** A message without a platform handler gets a null reply, as on a device. */
    private fun sendToPlatform(channel: String, message: Any?, onReply: (Any?) -> Unit) {
        val handler = platformHandlers[channel]
        if (handler == null) {
            onReply(null)
            return
        }
        handler.onMessage(message) { reply -> onDartThread { onReply(reply) } }
    }

    private fun onDartThread(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else mainHandler.post { block() }
    }
}
