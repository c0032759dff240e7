package com.welveno.android.ad.cache

/**
 * A persistent key-value store; K is the key type.
 */
interface Cache<K> {
    fun getString(key: K, default: String): String
    fun putString(key: K, value: String)
    fun getInt(key: K, default: Int): Int
    fun putInt(key: K, value: Int)
    fun getLong(key: K, default: Long): Long
    fun putLong(key: K, value: Long)
    fun getBoolean(key: K, default: Boolean): Boolean
    fun putBoolean(key: K, value: Boolean)
}
