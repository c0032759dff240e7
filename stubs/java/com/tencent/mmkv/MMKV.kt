// Stand-in for a key-value storage library whose native part runs only on Android devices:
// a small working key-value store that keeps each instance's values in a properties file under
// <files dir>/mmkv/<id>. Only the members that the project calls.
package com.tencent.mmkv

import android.content.Context
import java.io.File
import java.util.Properties

class MMKV private constructor(private val file: File) {

    fun encode(key: String, value: String?): Boolean = write(key, value)

    fun encode(key: String, value: Int): Boolean = write(key, value.toString())

    fun encode(key: String, value: Long): Boolean = write(key, value.toString())

    fun encode(key: String, value: Boolean): Boolean = write(key, value.toString())

    fun decodeString(key: String, defaultValue: String?): String? = read(key) ?: defaultValue

    fun decodeInt(key: String, defaultValue: Int): Int = read(key)?.toIntOrNull() ?: defaultValue

    fun decodeLong(key: String, defaultValue: Long): Long = read(key)?.toLongOrNull() ?: defaultValue

    fun decodeBool(key: String, defaultValue: Boolean): Boolean =
        read(key)?.toBooleanStrictOrNull() ?: defaultValue

    private fun read(key: String): String? = synchronized(lock) { load().getProperty(key) }

    /** Every write goes to the file at once, so a new instance with the same id sees it. */
    private fun write(key: String, value: String?): Boolean = synchronized(lock) {
        val values = load()
        if (value == null) values.remove(key) else values.setProperty(key, value)
        file.parentFile?.mkdirs()
        val tmp = File(file.path + ".tmp")
        tmp.outputStream().use { values.store(it, null) }
        tmp.renameTo(file)
    }

    private fun load(): Properties = Properties().apply {
        if (file.exists()) file.inputStream().use { load(it) }
    }

    companion object {
        private val lock = Any()
        private var rootDir: String? = null

        @JvmStatic
        fun initialize(context: Context, logLevel: MMKVLogLevel): String {
            // Like the files dir of a process, the root stays what the first call set.
            val dir = rootDir ?: File(context.filesDir, "mmkv").absolutePath
            File(dir).mkdirs()
            rootDir = dir
            return dir
        }

        @JvmStatic
        fun mmkvWithID(mmapID: String): MMKV {
            val dir = rootDir ?: throw IllegalStateException("You should Call MMKV.initialize() first.")
            return MMKV(File(dir, mmapID))
        }
    }
}
