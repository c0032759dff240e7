/*
 * Sends ad-related reports to Repositories.adRepository: app launch, activation, next-day
 * retention, CPM, a one-off key-behaviour report, ad events, device info and block-list updates.
 * Each public entry point returns at once and does the network call in a coroutine on the
 * process-wide scope, only logging the Success or Error result. A successful launch call leads to
 * the activation and retention checks. Each successful CPM report may start activation and the
 * key-behaviour report, and each loaded-ad event updates the counters in calculateAdCount before
 * its own report. Shared state lives in AdLocalCache, ReportBehaviorCache and the
 * accessCpmReporting flag.
 */
package com.welveno.android.ad.repository

import androidx.annotation.RestrictTo
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.welveno.android.ad.network.Result
import com.welveno.android.ad.repository.localcache.AdConfigCache
import com.welveno.android.ad.repository.localcache.AdLocalCache
import com.welveno.android.ad.repository.localcache.ReportBehaviorCache
import com.welveno.android.ad.utils.AdLog
import com.welveno.android.ad.utils.isSameDay
import kotlinx.coroutines.launch

@RestrictTo(RestrictTo.Scope.LIBRARY)
object ReportHelper {

    /**
     * Resolved lazily from ProcessLifecycleOwner, so launched work follows the whole process
     * lifecycle rather than any screen. lifecycleScope dispatches on the main thread, so the
     * counters and flag below are changed from one thread.
     */
    private val appScope: LifecycleCoroutineScope by lazy {
        ProcessLifecycleOwner.get().lifecycleScope
    }

    /**
     * posId is the id sent for each ad slot, and ReSplash uses "-1". posName appears only in log
     * lines here.
     */
    enum class AdPositionType(val posId: String, val posName: String) {
        ReSplash("-1", "reSplash"),
        Splash("1", "splash"),
        RewardVideo("2", "reward"),
        Interstitial("3", "insert"),
        Feed("4", "feed"),
        Full("5", "full")
    }


    /**
     * eventType is the numeric code passed on with the event, and the failure case AdError uses
     * -1.
     */
    enum class AdEventType(val eventType: Int, val eventTypeName: String) {
        AdLoaded(1, "填充"),
        AdShowed(2, "曝光"),
        AdError(-1, "无填充")
    }

    /**
     * 从 AD 平台获取到的 CPM 值转换成上报的 CPM 值
     */
    fun toCpmInt(value: String?): Int {
        // Null or empty input gives 0. Other input is parsed as a float and truncated toward zero,
        // e.g. "12.9" becomes 12. Input that is not a number throws NumberFormatException.
        return if (value.isNullOrEmpty()) {
            0
        } else {
            value.toFloat().toInt()
        }
    }

    /**
     * 从服务端更新黑名单
     */
    fun updateBlackId() {
        AdLog.d("CJAdSdk.Init", "开始从服务端更新名单， oaid ${AdLocalCache.oaid}")
        // The caller is not told the outcome. Success only logs AdConfigCache.isBlack as it stands
        // afterwards.
        appScope.launch {
            val result = Repositories.adRepository.updateBlackId()
            if (result is Result.Success) {
                AdLog.d("CJAdSdk.Init", "更新黑名单成功， isBlack ${AdConfigCache.isBlack}")
            } else if (result is Result.Error) {
                AdLog.e(
                    "CJAdSdk.Init",
                    "更新黑名单失败。 code:${result.error.errorCode}, message ${result.error.errorMessage}"
                )
            }
        }
    }

    /** True while the key-behaviour report is in flight, so CPM successes meanwhile send no other. */
    private var accessCpmReporting = false

    /**
     * 总 CPM 达标时的关键行为上报
     */
    private fun reportAccessCpm() {
        // Set synchronously before launching, so a CPM success handled while this request is
        // pending sees the flag and starts no duplicate.
        accessCpmReporting = true
        appScope.launch {
            AdLog.d("CJAdSdk.AdReport", "关键行为[accessCpm]触发，开始关键行为上报。")
            val result = Repositories.adRepository.reportAccessCpm()
            // Cleared whatever the outcome. After an error, a later CPM success may start the
            // report again as long as AdLocalCache.accessCpmReported is still false.
            accessCpmReporting = false
            if (result is Result.Success) {
                AdLog.d("CJAdSdk.AdReport", "关键行为[accessCpm] 上报成功。")
            } else if (result is Result.Error) {
                AdLog.e(
                    "CJAdSdk.AdReport",
                    "关键行为[accessCpm]上报失败。 code:${result.error.errorCode}, message ${result.error.errorMessage}"
                )
            }
        }
    }

    /**
     * 激活上报。
     * 根据上报规则开关判断是否进行上报。
     */
    private fun reportActive() {
        // Gate for every activation path: launch with lowSplashCpmFilter 0, CPM success with
        // activatePlan 2, and each loaded ad. When canReportActive() is false, nothing is
        // launched.
        if (!ReportBehaviorCache.canReportActive()) {
            return
        }
        AdLog.d("CJAdSdk.AdReport", "激活上报开始...")
        appScope.launch {
            val result = Repositories.adRepository.reportActive()
            if (result is Result.Success) {
                AdLog.d("CJAdSdk.AdReport", "激活上报成功。")
            } else if (result is Result.Error) {
                AdLog.e(
                    "CJAdSdk.AdReport",
                    "激活上报失败。 code:${result.error.errorCode}, message ${result.error.errorMessage}"
                )
            }
        }
    }

    /**
     * 次留上报。
     * 仅在尚未上报且 reActiveReportTime 为当天时上报。
     */
    private fun reportReactive() {
        // Retention is skipped once AdLocalCache.reActiveReported is set.
        if (AdLocalCache.reActiveReported) {
            return
        }
        // Retention is sent only if reActiveReportTime falls on the current day as judged by
        // isSameDay. Otherwise the method returns without a request.
        if (!isSameDay(AdLocalCache.reActiveReportTime)) {
            return
        }
        AdLog.d("CJAdSdk.AdReport", "次留上报开始...")
        appScope.launch {
            val result = Repositories.adRepository.reportReactive()
            if (result is Result.Success) {
                AdLog.d("CJAdSdk.AdReport", "次留上报成功。")
            } else if (result is Result.Error) {
                AdLog.e(
                    "CJAdSdk.AdReport",
                    "次留上报失败。 code:${result.error.errorCode}, message ${result.error.errorMessage}"
                )
            }
        }
    }

    /**
     * 广告事件上报
     *
     * 填充事件会先进行广告次数统计。
     */
    fun reportAdEvent(
        requestId: String,
        eventType: AdEventType,
        platformId: String = "-1",
        adPosition: AdPositionType,
        cpm: Int = 0,
        errorCode: String = "0"
    ) {
        // Counting runs synchronously before the coroutine, so the counters change even if the
        // event report later fails.
        if (eventType == AdEventType.AdLoaded) {
            calculateAdCount(adPosition, cpm)
        }
        // Unspecified arguments fall back to platformId "-1", cpm 0 and errorCode "0".
        appScope.launch {
            AdLog.d(
                "CJAdSdk.AdReport",
                "广告事件[${eventType.eventTypeName}]上报开始，参数：\n" +
                        " requestId: $requestId, platform $platformId, adPosition ${adPosition.posName}, cpm $cpm , errorCode $errorCode"
            )
            val result = Repositories.adRepository.reportAdEvent(
                requestId,
                eventType,
                platformId,
                adPosition,
                cpm,
                errorCode
            )
            if (result is Result.Success) {
                AdLog.d(
                    "CJAdSdk.AdReport",
                    "广告事件[${eventType.eventTypeName}]上报成功！参数：" +
                            " \n requestId: $requestId, platform $platformId, adPosition ${adPosition.posName}, cpm $cpm , errorCode $errorCode"
                )
            } else if (result is Result.Error) {
                AdLog.e(
                    "CJAdSdk.AdReport",
                    "广告事件[${eventType.eventTypeName}]上报失败。 code:${result.error.errorCode}, message ${result.error.errorMessage}"
                )
            }
        }
    }

    /**
     * 启动上报
     */
    fun reportAppLaunch(oaid: String) {
        appScope.launch {
            val result = Repositories.adRepository.launchApp(oaid)
            if (result is Result.Success) {
                // The log dumps ReportBehaviorCache, whose lowSplashCpmFilter and other switches
                // drive the decisions below.
                AdLog.d("CJAdSdk.AdReport", "启动上报，成功获取上报参数:\n ${ReportBehaviorCache.dump()}")
                // With a nonzero lowSplashCpmFilter, launch does not attempt activation.
                // Activation is then left to reportCpm or calculateAdCount.
                if (ReportBehaviorCache.lowSplashCpmFilter == 0) {
                    reportActive()
                }
                // Retention is attempted on every successful launch, with its own same-day and
                // already-reported checks.
                reportReactive()
            } else if (result is Result.Error) {
                AdLog.e(
                    "CJAdSdk.AdReport",
                    "启动上报失败。 code:${result.error.errorCode}, message ${result.error.errorMessage}"
                )
            }
        }
    }


    /**
     * 上报 CPM
     */
    fun reportCpm(adPlatformId: String, adPosition: AdPositionType, cpm: Int) {
        appScope.launch {
            // The total grows before the request, so it also counts CPM whose report fails. For
            // example, a total of 80 plus cpm 30 gives 110.
            AdLocalCache.totalCpm += cpm
            AdLog.d(
                "CJAdSdk.AdReport",
                "CPM 开始上报。 参数: platform ${adPlatformId}, adPositionName ${adPosition.posName}, cpm $cpm , totalCpm ${AdLocalCache.totalCpm}"
            )
            val result = Repositories.adRepository.reportCpm(adPlatformId, cpm, adPosition)
            if (result is Result.Success) {
                AdLog.d(
                    "CJAdSdk.AdReport",
                    "CPM上报成功！ 参数: platform ${adPlatformId}, adPositionName ${adPosition.posName}, cpm $cpm , totalCpm ${AdLocalCache.totalCpm}"
                )
                // 延迟激活
                if (ReportBehaviorCache.activatePlan == 2) {
                    // With activatePlan 2, every successful CPM report retries activation, still
                    // subject to canReportActive().
                    AdLog.d("CJAdSdk.AdReport", "延迟激活方案触发，开始延迟激活。")
                    reportActive()
                }
                // 关键行为上报
                if (!AdLocalCache.accessCpmReported && !accessCpmReporting &&
                    ReportBehaviorCache.cpmComplete > 0 &&
                    AdLocalCache.totalCpm >= ReportBehaviorCache.cpmComplete
                ) {
                    // Reached only when not yet reported, not in flight, and the threshold is
                    // positive and met. For example, cpmComplete 100 with totalCpm 110 triggers
                    // the report. A cpmComplete of 0 disables it.
                    reportAccessCpm()
                }
            } else if (result is Result.Error) {
                AdLog.e(
                    "CJAdSdk.AdReport",
                    "CPM上报失败。 code:${result.error.errorCode}, message ${result.error.errorMessage}"
                )
            }
        }
    }

    /**
     * 上报设备信息
     */
    fun reportSysInfo() {
        // Once AdLocalCache.sysInfoReported is set, no device-info request is made.
        if (AdLocalCache.sysInfoReported) {
            return
        }
        AdLog.d("CJAdSdk.AdReport", "开始上报设备信息。}")
        appScope.launch {
            val result = Repositories.adRepository.reportSysInfo()
            if (result is Result.Success) {
                AdLog.d("CJAdSdk.AdReport", "设备信息上报成功。}")
            } else if (result is Result.Error) {
                AdLog.e(
                    "CJAdSdk.AdReport",
                    "设备信息上报失败。 code:${result.error.errorCode}, message ${result.error.errorMessage}"
                )
            }
        }
    }

    /**
     * 统计广告填充次数及 CPM 达到各广告位阈值的有效次数，然后尝试激活上报
     */
    private fun calculateAdCount(adPosition: AdPositionType, cpm: Int) {
        // Every loaded ad raises the total, including ReSplash and Full, which never add to the
        // value count.
        AdLocalCache.currentTotalAdCount += 1
        when(adPosition) {
            AdPositionType.ReSplash -> {
                // 暂不统计
            }
            AdPositionType.Splash -> {
                // `threshold in 1..cpm` holds when the threshold is at least 1 and no greater than
                // cpm. For example, a threshold of 50 with cpm 60 counts, while a threshold of 0
                // never counts. A cpm of 0 gives an empty range.
                if(ReportBehaviorCache.splashCpmValue in 1..cpm) {
                    AdLocalCache.currentAdValueCount += 1
                }
            }
            AdPositionType.RewardVideo -> {
                // Same rule using the reward-video threshold.
                if(ReportBehaviorCache.videoCpmValue in 1..cpm) {
                    AdLocalCache.currentAdValueCount += 1
                }
            }
            AdPositionType.Interstitial -> {
                // Same rule using the interstitial threshold.
                if(ReportBehaviorCache.insertCpmValue in 1..cpm) {
                    AdLocalCache.currentAdValueCount += 1
                }
            }
            AdPositionType.Feed -> {
                // Same rule using the feed threshold.
                if (ReportBehaviorCache.feedCpmValue in 1..cpm) {
                    AdLocalCache.currentAdValueCount += 1
                }
            }
            AdPositionType.Full -> {
                // 暂不统计
            }
        }
        // Activation is retried after each loaded ad, once the counters are updated.
        // canReportActive() decides whether it is sent.
        reportActive()
    }
}
