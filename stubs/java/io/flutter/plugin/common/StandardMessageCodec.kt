// Stand-in for the Flutter engine's message codecs (the plug-in's host, which no registry serves):
// values pass in-process as they are, so a codec only names the kind of channel.
package io.flutter.plugin.common

interface MessageCodec<T>

class StandardMessageCodec : MessageCodec<Any>

/**
 * The reply envelopes of method calls, as in-process values: a one-element list for success, a
 * three-element list (code, message, details) for an error, null for not implemented.
 */
object StandardMethodCodec {
    fun encodeSuccessEnvelope(result: Any?): Any = listOf(result)

    fun encodeErrorEnvelope(errorCode: String, errorMessage: String?, errorDetails: Any?): Any =
        listOf(errorCode, errorMessage, errorDetails)

    /** Hands a reply envelope to [result]. */
    fun decodeEnvelope(envelope: Any?, result: MethodChannel.Result) {
        val list = envelope as List<*>?
        when (list?.size) {
            null -> result.notImplemented()
            1 -> result.success(list[0])
            else -> result.error(list[0] as String, list[1] as String?, list[2])
        }
    }
}
