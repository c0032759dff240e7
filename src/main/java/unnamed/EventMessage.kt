package unnamed

/**
 * An ad event for Dart: the ad kind, what happened, the adUUID of the request and extra data.
 */
class EventMessage(
    val type: String,
    val event: String,
    val adUUID: String,
    val data: Map<String, Any>,
) {
    fun toMap(): Map<String, Any> =
        mapOf("type" to type, "event" to event, "adUUID" to adUUID, "data" to data)
}
