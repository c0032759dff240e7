/*
 * Stores ad config flags and ids in a cache named adConfig, and exposes them as properties that
 * only this module can set. The isBlack and businessId delegates get a callback that pushes each
 * new value into a StateFlow, so observers can collect isBlackFlow and businessIdFlow.
 */
package com.welveno.android.ad.repository.localcache

import androidx.annotation.Keep

import com.welveno.android.ad.cache.Cache
import com.welveno.android.ad.cache.CacheFactory
import com.welveno.android.ad.cache.boolCache
import com.welveno.android.ad.cache.boolCacheWithDefault
import com.welveno.android.ad.cache.observableBoolCache
import com.welveno.android.ad.cache.observableStringCache
import com.welveno.android.ad.cache.stringCache

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

@Keep
object AdConfigCache {
    private val cache: Cache<String> by lazy {
        CacheFactory.createCache("adConfig")
    }

    /**
     * The default is false, and new values reach _isBlackFlow through onBlackChanged.
     */
    var isBlack: Boolean by observableBoolCache(false, { onBlackChanged(it) }) { cache }
        internal set

    var isCompliant: Boolean by boolCache { cache }
        internal set

    /**
     * Unlike isCompliant, this supplies true as an explicit default.
     */
    var compliantAdInit: Boolean by boolCacheWithDefault(true) { cache }
        internal set

    var businessId: String by observableStringCache("", { onBusinessIdChanged(it) }) { cache }
        internal set

    /**
     * This has no change callback, so no flow reports blackType updates.
     */
    var blackType: String by stringCache { cache }
        internal set

    private val _businessIdFlow: MutableStateFlow<String> = MutableStateFlow(businessId)
    /**
     * asStateFlow gives outside code a read-only view, and an assigned value equal to the current
     * one emits nothing.
     */
    val businessIdFlow: Flow<String> = _businessIdFlow.asStateFlow()

    private val _isBlackFlow: MutableStateFlow<Boolean> = MutableStateFlow(isBlack)
    val isBlackFlow: Flow<Boolean> = _isBlackFlow.asStateFlow()

    private fun onBlackChanged(newValue: Boolean) {
        _isBlackFlow.value = newValue
    }

    private fun onBusinessIdChanged(newValue: String) {
        _businessIdFlow.value = newValue
    }
}
