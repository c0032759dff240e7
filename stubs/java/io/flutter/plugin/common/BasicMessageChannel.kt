// Stand-in for the Flutter engine's basic message channel (the plug-in's host, which no registry
// serves): messages and replies pass in-process over a BinaryMessenger.
package io.flutter.plugin.common

class BasicMessageChannel<T>(
    private val messenger: BinaryMessenger,
    val name: String,
    val codec: MessageCodec<T>
) {

    fun interface MessageHandler<T> {
        fun onMessage(message: T?, reply: Reply<T>)
    }

    fun interface Reply<T> {
        fun reply(reply: T?)
    }

    @Suppress("UNCHECKED_CAST")
    fun setMessageHandler(handler: MessageHandler<T>?) {
        messenger.setMessageHandler(name, handler?.let {
            BinaryMessenger.BinaryMessageHandler { message, reply ->
                it.onMessage(message as T?) { answer -> reply.reply(answer) }
            }
        })
    }
}
