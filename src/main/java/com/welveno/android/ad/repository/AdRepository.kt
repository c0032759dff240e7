/*
 * Declares the ad module's operations as one interface. One-shot suspend calls return a Result
 * that wraps a bean or Any. The two ad-switch loads instead return a Flow of Result, and a caller
 * must collect it. Callers reach an implementation through the lazily created instance in
 * Repositories.
 */
package com.welveno.android.ad.repository

import com.welveno.android.ad.network.Result
import com.welveno.android.ad.repository.model.AdConfigBean
import com.welveno.android.ad.repository.model.AdLoopPlayBean
import com.welveno.android.ad.repository.model.BlackBean
import com.welveno.android.ad.repository.model.FeedBean
import com.welveno.android.ad.repository.model.InsertBean
import com.welveno.android.ad.repository.model.ReportBehaviorBean
import com.welveno.android.ad.repository.model.SplashBean
import com.welveno.android.ad.repository.model.VideoBean

import kotlinx.coroutines.flow.Flow

/**
 * 声明广告模块的方法，由 AdRepositoryImpl 去实现
 */
interface AdRepository {

    /**
     * 激活
     */
    suspend fun reportActive(): Result<Any>

    /**
     * 重新激活
     */
    suspend fun reportReactive(): Result<Any>

    /**
     * Unlike reportActive and reportReactive, this takes the oaid string and returns a
     * ReportBehaviorBean rather than Any.
     */
    suspend fun launchApp(oaid: String): Result<ReportBehaviorBean>

    /**
     * This method does not suspend, so a caller gets the config only by collecting the returned
     * Flow.
     */
    fun loadAdSwitchV4(): Flow<Result<AdConfigBean>>

    /**
     * It has the same result type as loadAdSwitchV4 but also takes oaid.
     */
    fun loadAdSwitchV5(oaid: String): Flow<Result<AdConfigBean>>

    suspend fun loadAdLoopConfig(): Result<AdLoopPlayBean>

    suspend fun reportCpm(platformId: String, cpm: Int, adPositionType: ReportHelper.AdPositionType): Result<Any>

    suspend fun loadRandomSplash(): Result<SplashBean>

    suspend fun loadRandomInsert(): Result<InsertBean>

    suspend fun loadRandomFeed(): Result<FeedBean>

    suspend fun loadRandomVideo(): Result<VideoBean>

    suspend fun loadInsertAd(id: String): Result<InsertBean>

    suspend fun loadFeedAd(id: String): Result<FeedBean>

    /**
     * Callers passing positional arguments must keep this parameter order, because several
     * parameters are plain Strings and would not be caught by the compiler if swapped.
     */
    suspend fun reportAdEvent(
        requestId: String,
        eventType: ReportHelper.AdEventType,
        platformId: String,
        adPosition: ReportHelper.AdPositionType,
        cpm: Int,
        errorCode: String
    ): Result<Any>

    suspend fun updateBlackId(): Result<BlackBean>

    suspend fun reportSysInfo(): Result<Any>

    suspend fun reportAccessCpm(): Result<Any>
}
