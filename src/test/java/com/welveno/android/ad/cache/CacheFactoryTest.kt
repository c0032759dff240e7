/*
 * Checks the MMKV-backed caches made by CacheFactory. Values written through one instance are read
 * back by a new instance of the same name, a missing key gives the default, and another name keeps
 * separate data. The second test checks that the AdLocalCache and AdConfigCache property delegates
 * write to the named cache and that isBlackFlow delivers the new value. It restores both
 * properties in finally.
 */
package com.welveno.android.ad.cache

import com.tencent.mmkv.MMKV
import com.tencent.mmkv.MMKVLogLevel
import com.welveno.android.ad.repository.localcache.AdConfigCache
import com.welveno.android.ad.repository.localcache.AdLocalCache
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CacheFactoryTest {

    @Before
    fun setUp() {
        // MMKV must be initialised before any cache is created.
        MMKV.initialize(RuntimeEnvironment.getApplication(), MMKVLogLevel.LevelError)
    }

    @Test
    fun valuesSurviveANewCacheInstance() {
        val cache = CacheFactory.createCache("persistence")
        cache.putString("s", "text")
        cache.putInt("i", 7)
        // 1L shl 40 is beyond the Int range, so reading it back shows that the long is stored
        // without truncation.
        cache.putLong("l", 1L shl 40)
        cache.putBoolean("b", true)
        val again = CacheFactory.createCache("persistence")
        assertEquals("text", again.getString("s", ""))
        assertEquals(7, again.getInt("i", 0))
        assertEquals(1L shl 40, again.getLong("l", 0L))
        assertTrue(again.getBoolean("b", false))
        assertEquals(-1, again.getInt("missing", -1))
        // The same key in a cache of another name is unset and gives the default.
        assertEquals(0, CacheFactory.createCache("another").getInt("i", 0))
    }

    @Test
    fun delegatesPersistAndObservableOnesNotify() = runBlocking {
        val totalCpm = AdLocalCache.totalCpm
        val isBlack = AdConfigCache.isBlack
        try {
            AdLocalCache.totalCpm = 42
            // Writing the property must land in the "adLocalCache" store under the property's own
            // name.
            assertEquals(42, CacheFactory.createCache("adLocalCache").getInt("totalCpm", 0))
            AdConfigCache.isBlack = !isBlack
            // first() takes the flow's first emission, which must already be the flipped value.
            assertEquals(!isBlack, AdConfigCache.isBlackFlow.first())
        } finally {
            AdLocalCache.totalCpm = totalCpm
            AdConfigCache.isBlack = isBlack
        }
    }
}
