package com.welveno.android.ad.repository.service

import com.welveno.android.ad.network.ApiResponse
import com.welveno.android.ad.repository.model.AdConfigBean
import com.welveno.android.ad.repository.model.AdLoopPlayBean
import com.welveno.android.ad.repository.model.BlackBean
import com.welveno.android.ad.repository.model.FeedBean
import com.welveno.android.ad.repository.model.InsertBean
import com.welveno.android.ad.repository.model.ReportBehaviorBean
import com.welveno.android.ad.repository.model.ReportIpBean
import com.welveno.android.ad.repository.model.SplashBean
import com.welveno.android.ad.repository.model.VideoBean
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Retrofit endpoints for ad configuration, ad content and reporting. Every call is a form-encoded
 * POST, and each map entry becomes one form field. A null key or value in a map makes Retrofit
 * throw before the request is sent. Non-String values are sent in string form. Where a default
 * empty map is given, calling without arguments posts an empty form. getAdSwitchV5 and
 * getAdSwitchV4 both post to ad/getAdSwitchV6, so they differ only in their Kotlin names. Report
 * calls declare ApiResponse<Any>, so their payload is untyped and callers can rely only on the
 * wrapper. All functions suspend and must be called from a coroutine.
 */
internal interface AdApiService {

    /**
     * 获取广告开关
     * true 开启，false 关闭
     */
    @JvmSuppressWildcards
    @POST("ad/getAdSwitchV6")
    @FormUrlEncoded
    suspend fun getAdSwitchV5(@FieldMap params: Map<String, String> = HashMap()): ApiResponse<AdConfigBean>

    /**
     * 获取广告开关，增加Map参数
     * true 开启，false 关闭
     */
    @JvmSuppressWildcards
    @POST("ad/getAdSwitchV6")
    @FormUrlEncoded
    suspend fun getAdSwitchV4(@FieldMap params: Map<String, String> = HashMap()): ApiResponse<AdConfigBean>

    /**
     * 获取黑名单id
     */
    @JvmSuppressWildcards
    @POST("ad/oaidOrSerialIdBlackV6")
    @FormUrlEncoded
    suspend fun getBlackId(@FieldMap params: HashMap<String, Any> = HashMap()): ApiResponse<BlackBean>

    /**
     * 获取开屏ANDROID
     */
    @POST("app/ad/randomAdSplash")
    @FormUrlEncoded
    suspend fun randomAdSplash(@FieldMap params: HashMap<String, String>): ApiResponse<SplashBean>

    /**
     * 获取循环视频广告 ANDROID
     */
    @POST("app/ad/randomAdVideo")
    @FormUrlEncoded
    suspend fun randomAdVideo(@FieldMap params: HashMap<String, String>): ApiResponse<VideoBean>

    /**
     * 获取信息流 广告 ANDROID
     */
    @POST("app/ad/randomAdFeed")
    @FormUrlEncoded
    suspend fun randomAdFeed(@FieldMap params: HashMap<String, String>): ApiResponse<FeedBean>

    /**
     * 获取插屏广告，增加随机
     */
    @POST("app/ad/randomAdInsert")
    @FormUrlEncoded
    suspend fun randomAdInsert(@FieldMap params: HashMap<String, String>): ApiResponse<InsertBean>

    /**
     * 获取信息流 广告
     */
    @POST("app/ad/getAdFeed")
    @FormUrlEncoded
    suspend fun getAdFeed(@FieldMap params: HashMap<String, String>): ApiResponse<FeedBean>

    /**
     * 获取插屏全屏 广告
     */
    @POST("app/ad/getAdInsert")
    @FormUrlEncoded
    suspend fun getAdInsert(@FieldMap params: HashMap<String, String>): ApiResponse<InsertBean>

    /**
     * 上报ip和总DAU
     */
    @POST("reportIp/report")
    @FormUrlEncoded
    suspend fun doReportIpReport(@FieldMap params: HashMap<String, Any> = HashMap()): ApiResponse<ReportIpBean>

    /**
     * 事件上报
     */
    @POST("report/eventReport")
    @FormUrlEncoded
    suspend fun eventReport(@FieldMap params: HashMap<String, Any>): ApiResponse<Any>

    /**
     * 上传设备信息集合
     */
    @POST("ad/saveDeviceInfo")
    @FormUrlEncoded
    @JvmSuppressWildcards
    suspend fun reportSysInfo(@FieldMap params: Map<String, String>): ApiResponse<Any>

    /**
     * 上报用户行为
     */
    @POST("v3/report/behavior")
    @FormUrlEncoded
    suspend fun reportBehavior(@FieldMap params: HashMap<String, String>): ApiResponse<Any>

    /**
     * 上报用户加载时长
     */
    @POST("v3/report/reportLoadData")
    @FormUrlEncoded
    suspend fun reportLoadData(@FieldMap params: HashMap<String, String>): ApiResponse<Any>

    /**
     * 上报用户cpm价格
     */
    @POST("v3/report/reportCpm")
    @FormUrlEncoded
    suspend fun reportCpm(@FieldMap params: HashMap<String, String>): ApiResponse<Any>

    /**
     * 上传设备启动信息
     */
    @POST("v3/report/launch")
    @FormUrlEncoded
    suspend fun launchApp(@FieldMap params: HashMap<String, String>): ApiResponse<ReportBehaviorBean>

    /**
     * 获取广告循环配置
     */
    @POST("app/ad/getShuquAdPlayConfig")
    @FormUrlEncoded
    suspend fun getAdLoopPlayConfig(@FieldMap params: HashMap<String, String>): ApiResponse<AdLoopPlayBean>
}
