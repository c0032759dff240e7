/*
 * Wraps a File as a ByteSource whose readBytes loads the whole file on the IO dispatcher and
 * returns an empty array when reading fails.
 */
package unnamed

import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okio.BufferedSource
import okio.Okio

class FileByteSource(override val source: Any, override val suffix: String) : ByteSource {

    /**
     * Construction fails with IllegalArgumentException unless source is a File.
     */
    private var file: File = source.let {
        require(value = it is File) { "source should be File but it's ${it.javaClass.name}" }
        it
    }

    override suspend fun readBytes(): ByteArray = withContext(context = Dispatchers.IO) {
        var bufferedSource: BufferedSource? = null
        return@withContext try {
            bufferedSource = Okio.buffer(Okio.source(file))
            // Reads until end of file, so the whole content is held in memory at once.
            return@withContext bufferedSource.readByteArray()
        } catch (ignored: FileNotFoundException) {
            byteArrayOf()
        } catch (ignored: IOException) {
            byteArrayOf()
        } finally {
            // bufferedSource stays null if opening failed.
            bufferedSource?.close()
        }
    }
}
