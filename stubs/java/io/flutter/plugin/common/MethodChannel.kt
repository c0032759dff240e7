// Stand-in for the Flutter engine's method channel (the plug-in's host, which no registry serves):
// calls and replies pass in-process over a BinaryMessenger.
package io.flutter.plugin.common

class MethodChannel(private val messenger: BinaryMessenger, val name: String) {

    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    interface Result {
        fun success(result: Any?)

        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)

        fun notImplemented()
    }

    fun setMethodCallHandler(handler: MethodCallHandler?) {
        messenger.setMessageHandler(name, handler?.let {
            BinaryMessenger.BinaryMessageHandler { message, reply ->
                it.onMethodCall(message as MethodCall, object : Result {
                    override fun success(result: Any?) =
                        reply.reply(StandardMethodCodec.encodeSuccessEnvelope(result))

                    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
                        reply.reply(StandardMethodCodec.encodeErrorEnvelope(errorCode, errorMessage, errorDetails))

                    override fun notImplemented() = reply.reply(null)
                })
            }
        })
    }

    /** Calls [method] on the Dart side; its reply, if wanted, reaches [callback]. */
    @JvmOverloads
    fun invokeMethod(method: String, arguments: Any?, callback: Result? = null) {
        messenger.send(name, MethodCall(method, arguments), callback?.let {
            BinaryMessenger.BinaryReply { reply -> StandardMethodCodec.decodeEnvelope(reply, it) }
        })
    }
}
