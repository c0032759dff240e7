/*
 * Checks that FileByteSource reads a File's bytes as written, gives an empty array rather than an
 * error for a missing file, and refuses a source given as a String.
 */
package unnamed

import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class FileByteSourceTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun readsAFileAndGivesAnEmptyArrayForAMissingOne() = runBlocking {
        val file = folder.newFile("ad.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        assertArrayEquals(byteArrayOf(1, 2, 3), FileByteSource(file, "png").readBytes())
        assertEquals(0, FileByteSource(File(folder.root, "missing.png"), "png").readBytes().size)
    }

    @Test(expected = IllegalArgumentException::class)
    fun aSourceOtherThanAFileIsRefused() {
        // The constructor alone must throw; no read is attempted.
        FileByteSource("ad.png", "png")
    }
}
