/*
 * Holds the report rules returned at startup, with every field defaulting to 0, and save writes
 * them into ReportBehaviorCache.
 */
package com.welveno.android.ad.repository.model

import androidx.annotation.Keep
import com.welveno.android.ad.repository.localcache.ReportBehaviorCache

/**
 * 启动上报返回的上报规则，字段含义见 ReportBehaviorCache
 */
@Keep
data class ReportBehaviorBean(
    val cpmComplete: Int = 0,
    val activatePlan: Int = 0,
    val delayActivateCpm: Int = 0,
    val lowSplashCpmFilter: Int = 0,
    val topAdCount: Int = 0,
    val adValueCount: Int = 0,
    val splashCpmValue: Int = 0,
    val videoCpmValue: Int = 0,
    val insertCpmValue: Int = 0,
    val feedCpmValue: Int = 0,
) {
    /**
     * Copies all ten values into the cache fields of the same names and overwrites whatever an
     * earlier save stored, so a field left at 0 here also writes 0 over an earlier value.
     */
    fun save() {
        ReportBehaviorCache.cpmComplete = cpmComplete
        ReportBehaviorCache.activatePlan = activatePlan
        ReportBehaviorCache.delayActivateCpm = delayActivateCpm
        ReportBehaviorCache.lowSplashCpmFilter = lowSplashCpmFilter
        ReportBehaviorCache.topAdCount = topAdCount
        ReportBehaviorCache.adValueCount = adValueCount
        ReportBehaviorCache.splashCpmValue = splashCpmValue
        ReportBehaviorCache.videoCpmValue = videoCpmValue
        ReportBehaviorCache.insertCpmValue = insertCpmValue
        ReportBehaviorCache.feedCpmValue = feedCpmValue
    }
}
