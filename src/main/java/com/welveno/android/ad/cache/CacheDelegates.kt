/*
 * Builds ReadWriteProperty delegates that store a property in a string-keyed Cache under the
 * property's own name. There is one factory per value type; some take a default for unset keys and
 * some take a hook that runs after writes. Each get or set calls the cache lambda again and does
 * exactly one read or write. Nothing is held in the delegate, so two properties with the same name
 * over the same cache share one stored value.
 */
package com.welveno.android.ad.cache

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Property delegates over a Cache<String>: the property's name is the key, and the cache is
 * asked for on every access, so it can be created lazily.
 */
private class CacheProperty<T>(
    private val cache: () -> Cache<String>,
    private val get: Cache<String>.(String) -> T,
    private val put: Cache<String>.(String, T) -> Unit,
    private val onChange: ((T) -> Unit)? = null
) : ReadWriteProperty<Any?, T> {
    /**
     * A key that was never written reads as the factory's default: for example, intCache and
     * longCache give 0 and boolCache gives false.
     */
    override fun getValue(thisRef: Any?, property: KProperty<*>): T = cache().get(property.name)

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        cache().put(property.name, value)
        // onChange runs after the write even when the new value equals the stored one, so it fires
        // on every assignment.
        onChange?.invoke(value)
    }
}

fun stringCache(cache: () -> Cache<String>): ReadWriteProperty<Any?, String> =
    CacheProperty(cache, { getString(it, "") }, { key, value -> putString(key, value) })

fun intCache(cache: () -> Cache<String>): ReadWriteProperty<Any?, Int> =
    CacheProperty(cache, { getInt(it, 0) }, { key, value -> putInt(key, value) })

fun longCache(cache: () -> Cache<String>): ReadWriteProperty<Any?, Long> =
    CacheProperty(cache, { getLong(it, 0L) }, { key, value -> putLong(key, value) })

fun boolCache(cache: () -> Cache<String>): ReadWriteProperty<Any?, Boolean> =
    boolCacheWithDefault(false, cache)

fun boolCacheWithDefault(default: Boolean, cache: () -> Cache<String>): ReadWriteProperty<Any?, Boolean> =
    CacheProperty(cache, { getBoolean(it, default) }, { key, value -> putBoolean(key, value) })

/**
 * onChange is called after every write with the value written.
 */
fun observableBoolCache(
    default: Boolean,
    onChange: (Boolean) -> Unit,
    cache: () -> Cache<String>
): ReadWriteProperty<Any?, Boolean> =
    CacheProperty(cache, { getBoolean(it, default) }, { key, value -> putBoolean(key, value) }, onChange)

fun observableStringCache(
    default: String,
    onChange: (String) -> Unit,
    cache: () -> Cache<String>
): ReadWriteProperty<Any?, String> =
    CacheProperty(cache, { getString(it, default) }, { key, value -> putString(key, value) }, onChange)
