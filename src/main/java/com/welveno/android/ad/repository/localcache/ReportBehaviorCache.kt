/*
 * Stores integer settings for activation reporting and per-format CPM values in the
 * "reportBehavior" cache, and decides whether activation may be reported. canReportActive checks
 * these settings against counters kept in AdLocalCache, and dump prints every setting as one
 * string.
 */
package com.welveno.android.ad.repository.localcache

import androidx.annotation.Keep
import androidx.annotation.RestrictTo
import com.welveno.android.ad.cache.Cache
import com.welveno.android.ad.cache.CacheFactory
import com.welveno.android.ad.cache.intCache

@Keep
object ReportBehaviorCache {
  /**
   * Lazily built, so the cache is created on first use rather than when the object loads.
   */
  private val cache: Cache<String> by lazy { CacheFactory.createCache("reportBehavior") }

  @set:RestrictTo(RestrictTo.Scope.LIBRARY)
  var cpmComplete by intCache { cache }

  /* 激活上报方案：2(累计 cpm 达到 delayActivateCpm 后上报激活) 4(基于广告数量上报激活) */
  @set:RestrictTo(RestrictTo.Scope.LIBRARY)
  var activatePlan by intCache { cache }

  /* activatePlan 为 2 时，累计 cpm 达到这个数字才上报激活 */
  @set:RestrictTo(RestrictTo.Scope.LIBRARY)
  var delayActivateCpm by intCache { cache }

  @set:RestrictTo(RestrictTo.Scope.LIBRARY)
  var lowSplashCpmFilter by intCache { cache }

  /* activatePlan 为 4 时，当前总广告量不超过这个数字才上报激活 */
  @set:RestrictTo(RestrictTo.Scope.LIBRARY)
  var topAdCount by intCache { cache }

  /* activatePlan 为 4 时，能生效的广告 valueCount 达到这个数量才上报激活 */
  @set:RestrictTo(RestrictTo.Scope.LIBRARY)
  var adValueCount by intCache { cache }

  @set:RestrictTo(RestrictTo.Scope.LIBRARY)
  var splashCpmValue by intCache { cache }

  @set:RestrictTo(RestrictTo.Scope.LIBRARY)
  var videoCpmValue by intCache { cache }

  @set:RestrictTo(RestrictTo.Scope.LIBRARY)
  var insertCpmValue by intCache { cache }

  @set:RestrictTo(RestrictTo.Scope.LIBRARY)
  var feedCpmValue by intCache { cache }

  @RestrictTo(RestrictTo.Scope.LIBRARY)
  fun canReportActive(): Boolean {
    if (AdLocalCache.activeReported) return false
    // For example, totalCpm 40 with delayActivateCpm 50 blocks the report.
    if (activatePlan == 2 && AdLocalCache.totalCpm < delayActivateCpm) return false
    if (activatePlan == 4) {
      // Plan 4 needs between 1 and topAdCount ads, so zero ads always blocks it.
      if (AdLocalCache.currentTotalAdCount == 0) return false
      if (AdLocalCache.currentTotalAdCount > topAdCount) return false
      // For example, currentAdValueCount 2 with adValueCount 3 blocks the report.
      if (AdLocalCache.currentAdValueCount < adValueCount) return false
    }
    return true
  }

  /**
   * Gives name:value pairs joined by commas, in declaration order.
   */
  @RestrictTo(RestrictTo.Scope.LIBRARY)
  fun dump(): String = "cpmComplete:$cpmComplete,activatePlan:$activatePlan,delayActivateCpm:$delayActivateCpm" +
      ",lowSplashCpmFilter:$lowSplashCpmFilter,topAdCount:$topAdCount,adValueCount:$adValueCount" +
      ",splashCpmValue:$splashCpmValue,videoCpmValue:$videoCpmValue,insertCpmValue:$insertCpmValue" +
      ",feedCpmValue:$feedCpmValue"
}
