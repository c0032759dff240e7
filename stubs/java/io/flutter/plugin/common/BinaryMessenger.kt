// Stand-in for the Flutter engine's messenger (the plug-in's host, which no registry serves):
// messages pass in-process as values, not as encoded bytes. FlutterEngine implements it.
package io.flutter.plugin.common

interface BinaryMessenger {

    /** Sends a message to the handler on the other side; the reply, if any, reaches [callback]. */
    fun send(channel: String, message: Any?, callback: BinaryReply?)

    /** Sets, or with null removes, the handler for messages arriving on [channel]. */
    fun setMessageHandler(channel: String, handler: BinaryMessageHandler?)

    fun interface BinaryMessageHandler {
        fun onMessage(message: Any?, reply: BinaryReply)
    }

    fun interface BinaryReply {
        /** A null reply means the other side had no handler or did not implement the call. */
        fun reply(reply: Any?)
    }
}
