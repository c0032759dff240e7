// Stand-in for the Flutter engine's event channel (the plug-in's host, which no registry serves):
// the Dart side sends "listen"/"cancel" calls, events pass back in-process over a BinaryMessenger.
package io.flutter.plugin.common

import java.util.concurrent.atomic.AtomicBoolean

class EventChannel(private val messenger: BinaryMessenger, val name: String) {

    interface StreamHandler {
        fun onListen(arguments: Any?, events: EventSink?)

        fun onCancel(arguments: Any?)
    }

    interface EventSink {
        fun success(event: Any?)

        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)

        fun endOfStream()
    }

    fun setStreamHandler(handler: StreamHandler?) {
        var active: AtomicBoolean? = null
        messenger.setMessageHandler(name, handler?.let {
            BinaryMessenger.BinaryMessageHandler { message, reply ->
                val call = message as MethodCall
                when (call.method) {
                    "listen" -> {
                        // A new listen closes the previous sink: it drops what it is still given.
                        active?.set(false)
                        // A repeated listen skips onCancel here, unlike Flutter, which first
                        // cancels the active stream.
                        val open = AtomicBoolean(true).also { active = it }
                        it.onListen(call.arguments, object : EventSink {
                            override fun success(event: Any?) =
                                send(open, StandardMethodCodec.encodeSuccessEnvelope(event))

                            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
                                send(open, StandardMethodCodec.encodeErrorEnvelope(errorCode, errorMessage, errorDetails))

                            override fun endOfStream() = send(open, null)
                        })
                        reply.reply(StandardMethodCodec.encodeSuccessEnvelope(null))
                    }

                    "cancel" -> {
                        // Cancel with no active stream still succeeds here, while Flutter replies
                        // with an error.
                        active?.set(false)
                        it.onCancel(call.arguments)
                        reply.reply(StandardMethodCodec.encodeSuccessEnvelope(null))
                    }

                    else -> reply.reply(null)
                }
            }
        })
    }

    private fun send(open: AtomicBoolean, envelope: Any?) {
        if (open.get()) messenger.send(name, envelope, null)
    }
}
