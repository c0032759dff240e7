package unnamed

/**
 * Bytes from some source (a file, a URL ...); suffix is the kind of content, e.g. "png".
 */
interface ByteSource {
    val source: Any
    val suffix: String

    /**
     * An empty array when the source cannot be read.
     */
    suspend fun readBytes(): ByteArray
}
