/*
 * Implements the ad repository by turning each operation into a call on a lazily built Retrofit
 * AdApiService, wrapped by ResultTransformer into a Result or a Flow of Result. Query maps are
 * filled from AdLocalCache, AdConfigCache and device probes. The block given as the second
 * argument then writes the response, or a "reported" flag, back into those caches. Config loads
 * save their payloads, behavior reports set one-shot flags in AdLocalCache, and plain ad fetches
 * keep nothing locally. reportSysInfo reads a flag that its own earlier calls set, so call order
 * changes what is sent.
 */
package com.welveno.android.ad.repository.impl

import androidx.annotation.RestrictTo
import com.welveno.android.ad.core.AdSdk
import com.welveno.android.ad.network.NetworkFactory
import com.welveno.android.ad.network.Result
import com.welveno.android.ad.network.ResultTransformer
import com.welveno.android.ad.repository.AdRepository
import com.welveno.android.ad.repository.ReportHelper
import com.welveno.android.ad.repository.localcache.AdConfigCache
import com.welveno.android.ad.repository.localcache.AdLocalCache
import com.welveno.android.ad.repository.model.AdConfigBean
import com.welveno.android.ad.repository.model.AdLoopPlayBean
import com.welveno.android.ad.repository.model.BlackBean
import com.welveno.android.ad.repository.model.FeedBean
import com.welveno.android.ad.repository.model.InsertBean
import com.welveno.android.ad.repository.model.ReportBehaviorBean
import com.welveno.android.ad.repository.model.SplashBean
import com.welveno.android.ad.repository.model.VideoBean
import com.welveno.android.ad.repository.service.AdApiService
import com.welveno.android.ad.utils.toNumberString
import com.welveno.android.ad.utils.tomorrowTime
import com.welveno.android.sysinfo.CpuDataNativeProvider
import unnamed.DeviceSecurityChecker
import unnamed.ChargingMonitor
import kotlinx.coroutines.flow.Flow
import retrofit2.create

/**
 * 描述：仓库层
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class AdRepositoryImpl : AdRepository {

    /**
     * Built on first use with Kotlin's default synchronized lazy, so the Retrofit instance and
     * service proxy are created once per repository instance, and only when the first request
     * runs.
     */
    private val adService by lazy { NetworkFactory.createRetrofit().create<AdApiService>() }

    /**
     * Uses the oaid passed by the caller, where loadAdSwitchV4 reads AdLocalCache.oaid. The map is
     * built inside the lambda, so device state is sampled when ResultTransformer invokes it, not
     * when this method is called.
     */
    override fun loadAdSwitchV5(oaid: String): Flow<Result<AdConfigBean>> {
        //获取广告配置
        return ResultTransformer.asResultFlow({
            // A mutable map is filled step by step and handed to the service as a read-only copy
            // via toMap().
            val queryMaps = mutableMapOf<String, String>()
            queryMaps["oaid"] = oaid
            queryMaps["businessId"] = AdConfigCache.businessId
            queryMaps["cpuName"] = CpuDataNativeProvider.getCpuName()
            queryMaps["isRooted"] = DeviceSecurityChecker.isRooted().toNumberString()
            // The charging state is read once and reused for both charging fields, so isCharging
            // and chargingType come from the same snapshot.
            val chargingState = ChargingMonitor.getState(AdSdk.appContext)
            queryMaps["isCharging"] = chargingState.isCharging().toNumberString()
            queryMaps["chargingType"] = chargingState.chargingType().toString()
            queryMaps["adbEnabled"] =
                DeviceSecurityChecker.isAdbEnabled(AdSdk.appContext).toNumberString()
            queryMaps["hasSimCard"] =
                DeviceSecurityChecker.hasSimCard(AdSdk.appContext).toNumberString()
            queryMaps["hasVpn"] = DeviceSecurityChecker.hasVpn(AdSdk.appContext).toNumberString()
            queryMaps["hasProxy"] =
                DeviceSecurityChecker.hasProxy(AdSdk.appContext).toNumberString()

            // Whatever this call returns is what ResultTransformer turns into the flow's Result;
            // the second block below stores it.data via save().
            adService.getAdSwitchV5(queryMaps.toMap())
        }, {
            //缓存数据到本地
            it.data.save()
        })
    }

    /**
     * Sends the oaid with the running totalCpm from AdLocalCache, converted to a string, and saves
     * the returned ReportBehaviorBean locally.
     */
    override suspend fun launchApp(oaid: String): Result<ReportBehaviorBean> {
        return ResultTransformer.asResult({
            val queryMaps = hashMapOf(
                "oaid" to oaid,
                "totalCpm" to AdLocalCache.totalCpm.toString()
            )
            adService.launchApp(queryMaps)
        }, {
            //缓存数据到本地
            it.data.save()
        })
    }

    override suspend fun loadAdLoopConfig(): Result<AdLoopPlayBean> {
        return ResultTransformer.asResult({
            // No query parameters are sent; an empty map still satisfies the service signature.
            adService.getAdLoopPlayConfig(hashMapOf())
        }, {
            //缓存数据到本地
            it.data.save()
        })
    }

    /**
     * Same query fields as loadAdSwitchV5 except that oaid comes from AdLocalCache, so it reflects
     * whatever value was cached before this runs.
     */
    override fun loadAdSwitchV4(): Flow<Result<AdConfigBean>> {
        //获取广告配置
        return ResultTransformer.asResultFlow({
            val queryMaps = mutableMapOf<String, String>()
            queryMaps["oaid"] = AdLocalCache.oaid
            queryMaps["businessId"] = AdConfigCache.businessId
            queryMaps["cpuName"] = CpuDataNativeProvider.getCpuName()
            queryMaps["isRooted"] = DeviceSecurityChecker.isRooted().toNumberString()
            val chargingState = ChargingMonitor.getState(AdSdk.appContext)
            queryMaps["isCharging"] = chargingState.isCharging().toNumberString()
            queryMaps["chargingType"] = chargingState.chargingType().toString()
            queryMaps["adbEnabled"] =
                DeviceSecurityChecker.isAdbEnabled(AdSdk.appContext).toNumberString()
            queryMaps["hasSimCard"] =
                DeviceSecurityChecker.hasSimCard(AdSdk.appContext).toNumberString()
            queryMaps["hasVpn"] = DeviceSecurityChecker.hasVpn(AdSdk.appContext).toNumberString()
            queryMaps["hasProxy"] =
                DeviceSecurityChecker.hasProxy(AdSdk.appContext).toNumberString()
            adService.getAdSwitchV4(queryMaps.toMap())
        }, {
            //缓存数据到本地
            it.data.save()
        })
    }

    /**
     * Passes no second block, so the fetched FeedBean goes only to the caller and nothing is
     * cached.
     */
    override suspend fun loadFeedAd(id: String): Result<FeedBean> {
        return ResultTransformer.asResult({
            val queryMaps = hashMapOf("id" to id)
            adService.getAdFeed(queryMaps)
        })
    }

    override suspend fun loadInsertAd(id: String): Result<InsertBean> {
        return ResultTransformer.asResult({
            val queryMaps = hashMapOf("id" to id)
            adService.getAdInsert(queryMaps)
        })
    }

    override suspend fun loadRandomFeed(): Result<FeedBean> {
        return ResultTransformer.asResult({
            adService.randomAdFeed(hashMapOf())
        })
    }

    override suspend fun loadRandomInsert(): Result<InsertBean> {
        return ResultTransformer.asResult({
            adService.randomAdInsert(hashMapOf())
        })
    }

    override suspend fun loadRandomSplash(): Result<SplashBean> {
        return ResultTransformer.asResult({
            adService.randomAdSplash(hashMapOf())
        })
    }

    override suspend fun loadRandomVideo(): Result<VideoBean> {
        return ResultTransformer.asResult({
            adService.randomAdVideo(hashMapOf())
        })
    }

    /**
     * Reports a behavior event with eventType "4"; reportActive and reportReactive reuse the same
     * endpoint and fields and differ only in the event type and which flag they set afterwards.
     */
    override suspend fun reportAccessCpm(): Result<Any> {
        return ResultTransformer.asResult({
            val queryMaps = hashMapOf(
                "oaid" to AdLocalCache.oaid,
                "eventType" to "4",
                "totalCpm" to AdLocalCache.totalCpm.toString()
            )
            adService.reportBehavior(queryMaps)
        }, {
            // Set from the second block, so the flag depends on when ResultTransformer invokes
            // that block after the request.
            AdLocalCache.accessCpmReported = true
        })
    }

    override suspend fun reportActive(): Result<Any> {
        return ResultTransformer.asResult({
            val queryMaps = hashMapOf(
                "oaid" to AdLocalCache.oaid,
                "eventType" to "2",
                "totalCpm" to AdLocalCache.totalCpm.toString()
            )
            adService.reportBehavior(queryMaps)
        }, {
            AdLocalCache.activeReported = true
            // Stores tomorrowTime() next to the active flag; together they form the state that a
            // later reactive report can be checked against.
            AdLocalCache.reActiveReportTime = tomorrowTime()
        })
    }

    override suspend fun reportAdEvent(
        requestId: String,
        eventType: ReportHelper.AdEventType,
        platformId: String,
        adPosition: ReportHelper.AdPositionType,
        cpm: Int,
        errorCode: String
    ): Result<Any> {
        return ResultTransformer.asResult({
            // customerId is always "0" here, and the enum arguments are sent through their posId
            // and eventType fields rather than their names.
            val queryMaps = hashMapOf(
                "oaid" to AdLocalCache.oaid,
                "customerId" to "0",
                "cpm" to cpm.toString(),
                "adNetworkPlatformId" to platformId,
                "adPosition" to adPosition.posId,
                "eventType" to eventType.eventType.toString(),
                "requestId" to requestId,
                "errorCode" to errorCode
            )
            adService.reportLoadData(queryMaps)
        })
    }

    /**
     * Passes an empty second block, so no local state changes after the CPM report.
     */
    override suspend fun reportCpm(
        platformId: String,
        cpm: Int,
        adPositionType: ReportHelper.AdPositionType
    ): Result<Any> {
        return ResultTransformer.asResult({
            val queryMaps = hashMapOf(
                "oaid" to AdLocalCache.oaid,
                "customerId" to "0",
                "cpm" to cpm.toString(),
                "adNetworkPlatformId" to platformId,
                "adPosition" to adPositionType.posId
            )
            adService.reportCpm(queryMaps)
        }, {
        })
    }

    override suspend fun reportReactive(): Result<Any> {
        return ResultTransformer.asResult({
            val queryMaps = hashMapOf(
                "oaid" to AdLocalCache.oaid,
                "eventType" to "3",
                "totalCpm" to AdLocalCache.totalCpm.toString()
            )
            adService.reportBehavior(queryMaps)
        }, {
            AdLocalCache.reActiveReported = true
        })
    }

    override suspend fun reportSysInfo(): Result<Any> {
        return ResultTransformer.asResult({
            val queryMaps = mutableMapOf<String, String>()
            queryMaps["oaid"] = AdLocalCache.oaid
            queryMaps["businessId"] = AdConfigCache.businessId
            // The device fields are sent only while sysInfoReported is false. For example, the
            // first call sends oaid, businessId and the eight device fields; once the flag is set,
            // later calls send only oaid and businessId.
            if (!AdLocalCache.sysInfoReported) {
                queryMaps["cpuName"] = CpuDataNativeProvider.getCpuName()
                queryMaps["isRooted"] = DeviceSecurityChecker.isRooted().toNumberString()
                val chargingState = ChargingMonitor.getState(AdSdk.appContext)
                queryMaps["isCharging"] = chargingState.isCharging().toNumberString()
                queryMaps["chargingType"] = chargingState.chargingType().toString()
                queryMaps["adbEnabled"] =
                    DeviceSecurityChecker.isAdbEnabled(AdSdk.appContext).toNumberString()
                queryMaps["hasSimCard"] =
                    DeviceSecurityChecker.hasSimCard(AdSdk.appContext).toNumberString()
                queryMaps["hasVpn"] = DeviceSecurityChecker.hasVpn(AdSdk.appContext).toNumberString()
                queryMaps["hasProxy"] =
                    DeviceSecurityChecker.hasProxy(AdSdk.appContext).toNumberString()
            }
            adService.reportSysInfo(queryMaps.toMap())
        }, {
            // Flipping this flag is what shrinks the next reportSysInfo payload to two fields.
            AdLocalCache.sysInfoReported = true
        })
    }

    override suspend fun updateBlackId(): Result<BlackBean> {
        return ResultTransformer.asResult({
            // The map is typed String to Any so blackType can be put in without conversion, while
            // the Boolean isBlack is encoded as "1" or "0".
            val queryMaps = hashMapOf<String, Any>(
                "oaid" to AdLocalCache.oaid,
                "businessId" to AdConfigCache.businessId,
                "blackType" to AdConfigCache.blackType,
                "isBlack" to if (AdConfigCache.isBlack) "1" else "0"
            )
            adService.getBlackId(queryMaps)
        }, {
            // Only a response value of exactly "1" keeps the device marked black; "0" or any other
            // string clears it, and the new value is sent back on the next updateBlackId call.
            AdConfigCache.isBlack = it.data.isBlack == "1"
        })
    }


}
