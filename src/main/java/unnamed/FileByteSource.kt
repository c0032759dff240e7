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
     * Construction throws IllegalArgumentException when source is not a File.
     */
    private var file: File = source.let {
        require(value = it is File) { "source should be File but it's ${it.javaClass.name}" }
        it as File
    }

    override suspend fun readBytes(): ByteArray = withContext(context = Dispatchers.IO) {
        var source: BufferedSource? = null
        return@withContext try {
            source = Okio.buffer(Okio.source(file))
            return@withContext source.readByteArray()
        } catch (ignored: FileNotFoundException) {
            byteArrayOf()
        } catch (ignored: IOException) {
            byteArrayOf()
        } finally {
            // source stays null if opening failed.
            source?.close()
        }
    }
}
