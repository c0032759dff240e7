/*
 * Keeps the ad SDK's persisted local state as properties whose reads and writes go through
 * delegate helpers over one string cache from CacheFactory. Most setters are restricted to the
 * library. init records the first registration time and refreshes the estimated boot time.
 * Assigning the privacy-agreement flag also pushes the new value into a StateFlow for observers.
 */
package com.welveno.android.ad.repository.localcache

import android.os.SystemClock
import android.provider.Settings
import androidx.annotation.Keep
import androidx.annotation.RestrictTo
import com.welveno.android.ad.cache.Cache
import com.welveno.android.ad.cache.CacheFactory
import com.welveno.android.ad.cache.boolCache
import com.welveno.android.ad.cache.intCache
import com.welveno.android.ad.cache.longCache
import com.welveno.android.ad.cache.observableBoolCache
import com.welveno.android.ad.cache.stringCache
import com.welveno.android.ad.core.AdSdk
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlin.math.abs

/**
 * desc：广告sdk内部使用的本地缓存
 */
@Keep
object AdLocalCache {

    /**
     * The cache is obtained on first property access, not when the object loads.
     */
    private val cache: Cache<String> by lazy { CacheFactory.localCache }

    var registerTime by longCache { cache }
        @RestrictTo(RestrictTo.Scope.LIBRARY) set

    var oaid by stringCache { cache }
        @RestrictTo(RestrictTo.Scope.LIBRARY) set

    var totalCpm by intCache { cache }
        @RestrictTo(RestrictTo.Scope.LIBRARY) set

    var activeReported by boolCache { cache }
        @RestrictTo(RestrictTo.Scope.LIBRARY) set

    // 次日存活数据是否已上报
    var reActiveReported by boolCache { cache }
        @RestrictTo(RestrictTo.Scope.LIBRARY) set
    var reActiveReportTime by longCache { cache }
        @RestrictTo(RestrictTo.Scope.LIBRARY) set
    var accessCpmReported by boolCache { cache }
        @RestrictTo(RestrictTo.Scope.LIBRARY) set

    /**
     * Each assignment runs updatePrivacyValue with the new value, so privacyAgreeFlow follows the
     * stored flag.
     */
    var isPrivacyAgree by observableBoolCache(
        false,
        { updatePrivacyValue(it) }
    ) { cache }

    var androidId by stringCache { cache }
        internal set
    internal var sysInfoReported by boolCache { cache }
        @RestrictTo(RestrictTo.Scope.LIBRARY) set

    /**
     * Seeded with the cached flag when the object initializes; later changes arrive only through
     * updatePrivacyValue.
     */
    private val _privacyAgreeFlow = MutableStateFlow(isPrivacyAgree)
    val privacyAgreeFlow: StateFlow<Boolean> = _privacyAgreeFlow.asStateFlow()
    private fun updatePrivacyValue(newValue: Boolean) {
        _privacyAgreeFlow.value = newValue
    }

    /**
     * 当前累计广告展示总数
     */
    var currentTotalAdCount by intCache { cache }

    /**
     * 当前广告内价值曝光总数
     */
    var currentAdValueCount by intCache { cache }

    /**
     * 开屏广告展示的系统时间(ms)
     */
    var splashAdShowTime by longCache { cache }

    /**
     * 启动时间
     */
    var deviceStartTime by longCache { cache }
        @RestrictTo(RestrictTo.Scope.LIBRARY) set

    /**
     * VIP界面是否弹出过，本地缓存
     */
    var vipDialogShowed by boolCache { cache }

    /**
     * 将当前的系统时间，减去机器从启动到现在的时间，得到开机的系统时间，和当前比较，如果偏差超过5s，则更新
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    private fun ensureDeviceStartTime() {
        // Wall-clock time minus elapsed time since boot, converted from nanoseconds to
        // milliseconds. For example, now = 10,000,000 ms and elapsed = 4,000,000,000,000 ns
        // (4,000,000 ms) give bootTime = 6,000,000.
        val bootTime =
            System.currentTimeMillis() - SystemClock.elapsedRealtimeNanos() / 1000000
        // Drift of up to 5 s between the two clocks is ignored; a reboot or a larger wall-clock
        // change rewrites the stored value.
        if (abs(bootTime - deviceStartTime) > 5000) {
            deviceStartTime = bootTime
        }
    }

    /**
     * 初始化时，如果没有注册时间，则记录注册时间
     */
    private fun ensureRegisterTime() {
        // Zero or negative means unset, so the first value is kept across later init calls.
        if (registerTime <= 0) {
            registerTime = System.currentTimeMillis()
        }
    }

    /**
     * 开屏广告是否可展示
     */
    fun canShowSplashAd() =
        System.currentTimeMillis() - splashAdShowTime >= AdSdk.adConfig.adParamsProvider.reSplashTimeLimit

    fun init() {
        ensureRegisterTime()
        ensureDeviceStartTime()
    }

    fun safelyGetAndroidId(): String {
        // ANDROID_ID is read from system settings only while the cached value is empty, then
        // stored; this needs AdSdk.appContext to be available.
        if (androidId.isEmpty()) {
            androidId = Settings.Secure.getString(
                AdSdk.appContext.contentResolver,
                Settings.Secure.ANDROID_ID
            )
        }
        return androidId
    }
}
