/*
 * Creates Cache<String> stores backed by MMKV, each opened by name with mmkvWithID, and keeps one
 * shared store as localCache. Every get maps to an MMKV decode with the caller's default, and
 * every put maps to an encode.
 */
package com.welveno.android.ad.cache

import com.tencent.mmkv.MMKV

/**
 * Caches sit on MMKV, so MMKV.initialize must have run before the first cache is created.
 */
object CacheFactory {
    /**
     * This is lazy, so the store opens on first access, and that access must come after
     * MMKV.initialize.
     */
    val localCache: Cache<String> by lazy { createCache("adLocalCache") }

    fun createCache(name: String): Cache<String> = MMKVCache(MMKV.mmkvWithID(name))

    private class MMKVCache(private val mmkv: MMKV) : Cache<String> {
        // decodeString can return null, so the elvis operator falls back to the default and keeps
        // the return value non-null.
        override fun getString(key: String, default: String): String = mmkv.decodeString(key, default) ?: default
        override fun putString(key: String, value: String) {
            mmkv.encode(key, value)
        }

        override fun getInt(key: String, default: Int): Int = mmkv.decodeInt(key, default)
        override fun putInt(key: String, value: Int) {
            mmkv.encode(key, value)
        }

        override fun getLong(key: String, default: Long): Long = mmkv.decodeLong(key, default)
        override fun putLong(key: String, value: Long) {
            mmkv.encode(key, value)
        }

        override fun getBoolean(key: String, default: Boolean): Boolean = mmkv.decodeBool(key, default)
        override fun putBoolean(key: String, value: Boolean) {
            mmkv.encode(key, value)
        }
    }
}
