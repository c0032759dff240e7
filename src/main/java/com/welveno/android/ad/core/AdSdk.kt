/*
 * Brings up the ad stack for the process and publishes its progress through adInitState. init
 * loads native libraries, stores the AdConfig and prepares Umeng, MMKV, BdConvert and local
 * caches. It then launches awaitForInitGroMore, which waits for both the ad-switch result and the
 * privacy-agreement flow before calling doInitial. doInitial pre-initializes and starts TTAdSdk,
 * or skips it for blacklisted devices, and reports launch data once an oaid is found. A collector
 * started in init binds the splash manager whenever adInitState becomes Success.
 */
package com.welveno.android.ad.core

import android.app.Activity
import android.app.Application
import android.content.Context
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTCustomController
import com.bytedance.sdk.openadsdk.mediation.init.MediationConfig
import com.bytedance.sdk.openadsdk.mediation.init.MediationConfigUserInfoForSegment
import com.welveno.android.ad.core.config.AdConfig
import com.welveno.android.ad.core.splash.SplashAdManager
import com.welveno.android.ad.network.Result
import com.welveno.android.ad.repository.ReportHelper
import com.welveno.android.ad.repository.Repositories
import com.welveno.android.ad.repository.localcache.AdConfigCache
import com.welveno.android.ad.repository.localcache.AdLocalCache
import com.welveno.android.ad.repository.model.AdConfigBean
import com.welveno.android.ad.utils.AdLog
import com.welveno.android.ad.utils.NetworkUtils
import com.welveno.android.ad.utils.UmengHelper
import com.welveno.android.sysinfo.CpuDataNativeProvider
import com.tencent.mmkv.MMKV
import com.tencent.mmkv.MMKVLogLevel
import com.umeng.commonsdk.UMConfigure
import com.umeng.commonsdk.listener.OnGetOaidListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import unnamed.AndroidIdProvider
import unnamed.BdConvertConfig
import unnamed.BdConvertHelper
import unnamed.OaidProvider
import java.util.UUID

object AdSdk {

    private const val TAG = "CJAdSdk.Init"

    /**
     * Assigned first in init; reading it before init throws UninitializedPropertyAccessException
     * because it is lateinit.
     */
    lateinit var appContext: Context

    /**
     * Backing field for adConfig, channel and forceUseChannelForMarketLink; only adConfig throws
     * when it is unset, the other two fall back to fixed values.
     */
    private lateinit var _adConfig: AdConfig

    var debug = false

    val apiVersion = "V6"

    /**
     * Generated once per process on first use and passed to the mediation config, so a new id is
     * produced on every app launch.
     */
    private val publisherDid by lazy {
        UUID.randomUUID().toString()
    }

    /**
     * Coroutines launched here follow the process lifecycle owner's scope rather than any single
     * Activity.
     */
    internal val appScope by lazy {
        ProcessLifecycleOwner.get().lifecycleScope
    }

    val splashAdManager by lazy {
        SplashAdManager()
    }

    private val bidFloatManager by lazy {
        BidFloatManager()
    }

    val adImageLoader: AdImageLoader by lazy {
        GlideImageLoader()
    }

    /**
     * Guards doInitial against a second start while one is running; cleared only by the TTAdSdk
     * callbacks or the blacklist skip branch.
     */
    private var isInitializing = false

    /**
     * Idle until doInitial, the TTAdSdk callbacks or the privacy block in awaitForInitGroMore set
     * it; isSdkInit and the collector in init read it.
     */
    val adInitState = MutableStateFlow<AdInitState>(AdInitState.Idle)

    /**
     * Chooses the ad-switch request. Outside isHuaweiChannel it always uses V4. Inside, it first
     * fetches the Android id when outside the local compliant time. It uses V4 when within the
     * oaid compliant time, otherwise it resolves an oaid and calls V5 with it.
     */
    private suspend fun adSwitchFlow(context: Context, adConfig: AdConfig): Flow<Result<AdConfigBean>> {
        if (!isHuaweiChannel()) {
            return Repositories.adRepository.loadAdSwitchV4()
        }
        if (!adConfig.inLocalCompliantTime()) {
            AdLog.d(TAG, "004渠道[adInitTime]不在合规配置时间内，开始获取AndroidId")
            AdLocalCache.safelyGetAndroidId()
        }
        if (adConfig.inOaidCompliantTime()) {
            return Repositories.adRepository.loadAdSwitchV4()
        }
        AdLog.d(TAG, "004渠道[oaidTime]不在合规配置时间内，开始获取oaid")
        // Each lookup returns the cached AdLocalCache.oaid first when present. An empty answer from
        // UM counts as none. V5 receives "" when neither lookup produced a value.
        val oaid = getOaidFromUM(context)?.ifEmpty { null } ?: getOaidFromSdk(context, adConfig.accessPem) ?: ""
        // Launch and system-info reports need an oaid, so they are skipped when both lookups came
        // back empty.
        if (oaid.isNotEmpty()) {
            ReportHelper.reportAppLaunch(oaid)
            ReportHelper.reportSysInfo()
        }
        return Repositories.adRepository.loadAdSwitchV5(oaid)
    }

    private fun isHuaweiChannel(): Boolean {
        // Reads _adConfig directly, so it must only run after init has assigned it.
        return _adConfig.channelInfoProvider.channel == "004"
    }

    // 加载广告轮播配置
    private fun loadAdLoopConfig() {
        // Fire-and-forget; the result is only logged and nothing else waits for it.
        appScope.launch {
            AdLog.d(TAG, "start to loadAdLoopConfig ")
            val result = Repositories.adRepository.loadAdLoopConfig()
            if (result is Result.Success) {
                AdLog.d(TAG, "loadAdLoopConfig success")
            } else if (result is Result.Error) {
                AdLog.d(TAG, "loadAdLoopConfig error, code ${result.error.errorCode}, msg ${result.error.errorMessage}")
            }
        }
    }

    /**
     * Can be called on every emission of the combined flow in awaitForInitGroMore. The two guards
     * make repeats no-ops while a start is running or after Success. After an Error,
     * isInitializing is false again, so a later emission retries the start.
     */
    private fun doInitial(context: Context, adConfig: AdConfig) {
        if (isSdkInit()) return
        if (isInitializing) return
        isInitializing = true
        AdLocalCache.safelyGetAndroidId()
        // Blacklisted devices still start the SDK when compliantAdInit is set; otherwise the SDK
        // is never started.
        if (isBlack()) {
            if (AdConfigCache.compliantAdInit) {
                AdLog.d(
                    TAG,
                    "命中黑名单， compliantAdInit == true，准备预初始化。"
                )
                // 初始化gromore
                preInitGroMore(context, adConfig)
                AdLog.d(
                    TAG,
                    "命中黑名单，准备初始化广告SDK，广告配置： $adConfig ."
                )
                startInitGroMore()
            } else {
                AdLog.d(TAG, "黑名单命中，gromore不初始化")
                // Marks Success without starting TTAdSdk; isSdkInit still returns true because
                // isBlack() is part of its check.
                adInitState.value = AdInitState.Success
                isInitializing = false
            }
        } else {
            AdLog.d(
                TAG,
                "preInitGroMore."
            )
            preInitGroMore(context, adConfig)
            AdLog.d(
                TAG,
                "start init sdk with config $adConfig ."
            )
            startInitGroMore()
        }
        /* 初始化友盟 */
        UmengHelper.init(context)
        // On this path adSwitchFlow has already looked up the oaid and sent the launch reports, so
        // only the BdConvert launch event is sent here.
        if (isHuaweiChannel() && !adConfig.inOaidCompliantTime()) {
            sendBDConvertLaunchEvent(context)
        } else {
            // Tries UM first and the SDK helper second. If neither returns a value, no report and
            // no BdConvert launch event are sent.
            appScope.launch(Dispatchers.IO) {
                var oaid = getOaidFromUM(context)
                if (oaid.isNullOrEmpty()) {
                    oaid = getOaidFromSdk(context, adConfig.accessPem)
                }
                if (!oaid.isNullOrEmpty()) {
                    ReportHelper.reportAppLaunch(oaid)
                    ReportHelper.reportSysInfo()
                    ReportHelper.updateBlackId()
                    sendBDConvertLaunchEvent(context)
                }
            }
        }
    }

    private fun preInitBDConvert(application: Application) {
        AdLog.d(
            TAG,
            "预初始化 BDConvert 开始"
        )
        // The providers read AdLocalCache on every get call, so an oaid or Android id stored after
        // this setup is still seen by BdConvert.
        val config = BdConvertConfig().apply {
            setEnabled(false)
            setDebug(debug)
            setOaidProvider(object : OaidProvider {
                override fun get(): String {
                    val oaid = AdLocalCache.oaid
                    AdLog.d(TAG, "BDConvert 读取oaid $oaid")
                    return oaid
                }
            })
            setAndroidIdProvider(object : AndroidIdProvider {
                override fun get(): String {
                    val androidId = AdLocalCache.androidId
                    AdLog.d(TAG, "BDConvert 读取androidId $androidId")
                    return androidId
                }
            })
        }
        BdConvertHelper.init(application, config)
        AdLog.d(
            TAG,
            "预初始化 BDConvert 完成。"
        )
    }

    /**
     * Only configures TTAdSdk through TTAdSdk.init; nothing runs until startInitGroMore calls
     * TTAdSdk.start. User id and channel come from the AdConfig providers for mediation
     * segmentation.
     */
    private fun preInitGroMore(context: Context, adConfig: AdConfig) {
        val mediationConfigUserInfoForSegment = MediationConfigUserInfoForSegment().apply {
            userId = adConfig.userIdProvider.userId
            channel = adConfig.channelInfoProvider.channel
        }
        TTAdSdk.init(
            context,
            TTAdConfig.Builder()
                .appId(adConfig.adParamsProvider.pangolinId)
                .appName(adConfig.appInfoProvider.appName)
                .debug(debug)
                .useMediation(true)
                .directDownloadNetworkType(2, 3, 5, 4, 1, 6)
                .titleBarTheme(1)
                .customController(object : TTCustomController() {
                    override fun alist(): Boolean = adConfig.alist

                    override fun isCanUsePhoneState(): Boolean = false

                    override fun userPrivacyConfig(): Map<String, Any>? {
                        // When installUninstallListen is true, no privacy map is returned;
                        // otherwise the key is sent with "0".
                        return if (adConfig.installUninstallListen) null
                        else mapOf("installUninstallListen" to "0")
                    }
                })
                .allowShowNotify(true)
                .setMediationConfig(
                    MediationConfig.Builder()
                        .setMediationConfigUserInfoForSegment(mediationConfigUserInfoForSegment)
                        .setOpenAdnTest(debug)
                        .setPublisherDid(publisherDid)
                        .setHttps(true)
                        .build()
                )
                .build()
        )
    }

    private fun sendBDConvertLaunchEvent(context: Context) {
        AdLog.d(TAG, "开始发送BDConvertLaunch事件")
        BdConvertHelper.sendLaunchEvent(context)
        AdLog.d(TAG, "发送BDConvertLaunch事件完成。")
    }

    /**
     * Both callbacks publish the outcome and clear isInitializing. A failure leaves Error, so
     * isSdkInit stays false and doInitial may run again.
     */
    private fun startInitGroMore() {
        if (isSdkInit()) return
        AdLog.d(TAG, "startInitGroMore.")
        TTAdSdk.start(object : TTAdSdk.Callback {
            override fun fail(code: Int, msg: String?) {
                AdLog.d(TAG, "gromore init failed.")
                adInitState.value = AdInitState.Error(code, msg)
                isInitializing = false
            }

            override fun success() {
                AdLog.d(TAG, "gromore init success.")
                adInitState.value = AdInitState.Success
                isInitializing = false
            }
        })
    }

    /**
     * Order matters: _adConfig is assigned before awaitForInitGroMore, whose coroutine reads it
     * through isHuaweiChannel and doInitial. MMKV.initialize runs before AdLocalCache.init and the
     * network setup.
     */
    fun init(app: Application, adConfig: AdConfig) {

        appContext = app.applicationContext
        // Both libraries must be packaged for the ABI; System.loadLibrary throws
        // UnsatisfiedLinkError otherwise, which aborts init.
        System.loadLibrary("msaoaidsec")
        System.loadLibrary("cpuinfo-libs")
        CpuDataNativeProvider.initLibrary()
        AdLog.init()
        AdLog.d(
            TAG,
            "AdSdk init start."
        )
        this._adConfig = adConfig

        UmengHelper.preInit(app.applicationContext)

        AdLog.d(
            TAG,
            "init MMKV."
        )
        MMKV.initialize(app, MMKVLogLevel.LevelError)
        preInitBDConvert(app)
        // init local cache
        AdLocalCache.init()
        AdLog.d(
            TAG,
            "init NetworkUtils."
        )
        NetworkUtils.init(app.applicationContext)
        loadAdLoopConfig()
        awaitForInitGroMore(app, adConfig)
        splashAdManager.registerActivityCallbacks(app)
        app.registerActivityLifecycleCallbacks(bidFloatManager)
        // adInitState is a StateFlow, which skips equal values, so Success reaches this collector
        // once unless the state changes to something else in between.
        appScope.launch {
            adInitState
                .collectLatest { initState ->
                    if (initState is AdInitState.Success) {
                        AdLog.d(TAG, "AdSdk init success. ")
                        splashAdManager.bindToLifecycle()
                    } else if (initState is AdInitState.Error) {
                        AdLog.e(TAG, initState.message)
                    }
                }
        }
    }

    /**
     * combine emits only after both flows have produced a value, then again whenever either
     * changes; collectLatest cancels the previous block. Example: switch loads, privacy not agreed
     * and isCompliant true gives BlockedByPrivacyDialog; when privacyAgreeFlow later emits true,
     * the block runs again and calls doInitial.
     */
    private fun awaitForInitGroMore(context: Context, adConfig: AdConfig) {
        appScope.launch {
            val adConfigFlow = adSwitchFlow(context, adConfig)
            combine(adConfigFlow, AdLocalCache.privacyAgreeFlow) { loadResult, privacyAgreed ->
                privacyAgreed to loadResult
            }.collectLatest { (privacyAgreed, adSwitchResult) ->
                when (adSwitchResult) {
                    is Result.Success -> {
                        AdLog.d(
                            TAG,
                            "ad switch load success, privacy agreed $privacyAgreed "
                        )
                        if (privacyAgreed) {
                            doInitial(context, adConfig)
                        } else {
                            if (AdConfigCache.isCompliant) {
                                adInitState.value = AdInitState.BlockedByPrivacyDialog
                            } else {
                                doInitial(context, adConfig)
                            }
                        }
                    }
                    is Result.Error -> {
                        AdLog.d(
                            TAG,
                            "ad switch load error ,use default config to init, privacy agreed $privacyAgreed"
                        )
                        // A failed switch load saves the default config, then applies the same
                        // privacy decision as the success branch.
                        AdConfigBean.Default.save()
                        if (privacyAgreed) {
                            doInitial(context, adConfig)
                        } else {
                            if (AdConfigCache.isCompliant) {
                                adInitState.value = AdInitState.BlockedByPrivacyDialog
                            } else {
                                doInitial(context, adConfig)
                            }
                        }
                    }
                }
            }
        }
    }

    fun forceUseChannelForMarketLink(): Boolean {
        // Returns false before init instead of throwing.
        return if (::_adConfig.isInitialized) _adConfig.marketLinkForceUseChannel else false
    }

    val adConfig: AdConfig
        get() {
            if (!::_adConfig.isInitialized) {
                throw IllegalAccessException("you can not access adConfig before init")
            }
            return _adConfig
        }

    val channel: String
        get() = if (::_adConfig.isInitialized) _adConfig.channelInfoProvider.channel else "001"

    val topActivity: Activity?
        get() = splashAdManager.topActivity

    var isVip = false

    fun isBlack(): Boolean {
        return AdConfigCache.isBlack
    }

    fun isSdkInit(): Boolean {
        // Requires Success and, unless the device is blacklisted, that TTAdSdk itself reports
        // ready.
        return adInitState.value == AdInitState.Success && (isBlack() || TTAdSdk.isSdkReady())
    }

    fun showAd(): Boolean {
        // Ads are shown only for users who are neither VIP nor blacklisted.
        return !isVip && !isBlack()
    }

    /**
     * Idle is the start state; Success and BlockedByPrivacyDialog are set by this object, and
     * Error carries the TTAdSdk failure code and message.
     */
    sealed interface AdInitState {
        data object Idle : AdInitState
        data object Success : AdInitState
        data object BlockedByPrivacyDialog : AdInitState
        data class Error(val code: Int, val message: String?) : AdInitState
    }

    /**
     * Returns the cached oaid at once when one exists. Otherwise it waits for the UM callback,
     * caches only a non-empty value and resumes with the raw answer, which may be null or empty.
     */
    private suspend fun getOaidFromUM(context: Context): String? = suspendCoroutine { cont ->
        AdLog.d(TAG, "start to load oaid from UM.")
        val start = System.currentTimeMillis()
        if (AdLocalCache.oaid.isEmpty()) {
            UMConfigure.getOaid(context, OnGetOaidListener {
                if (!it.isNullOrEmpty()) {
                    AdLocalCache.oaid = it
                    AdLog.d(
                        TAG,
                        "load oaid success from UM, value : $it, cost ${System.currentTimeMillis() - start}"
                    )
                }
                cont.resume(it)
            })
        } else {
            AdLog.d(
                TAG,
                "local oaid exist , value : ${AdLocalCache.oaid}, cost ${System.currentTimeMillis() - start}"
            )
            cont.resume(AdLocalCache.oaid)
        }
    }

    /**
     * Same flow as getOaidFromUM but through OaidHelper with accessPem; the coroutine stays
     * suspended until getOaidCallBack is invoked.
     */
    private suspend fun getOaidFromSdk(
        context: Context,
        accessPem: String
    ): String? = suspendCoroutine { cont ->
        AdLog.d(TAG, "start to load oaid from SDK.")
        val start = System.currentTimeMillis()
        if (AdLocalCache.oaid.isEmpty()) {
            val oaidHelper = OaidHelper(object : OaidHelper.AppOaidCallBack {
                override fun getOaidCallBack(oaid: String?) {
                    if (!oaid.isNullOrEmpty()) {
                        AdLocalCache.oaid = oaid
                        AdLog.d(
                            TAG,
                            "load oaid success from SDK, value : $oaid, cost ${System.currentTimeMillis() - start}"
                        )
                    }
                    cont.resume(oaid)
                }
            })
            oaidHelper.getDeviceIds(context, accessPem)
        } else {
            AdLog.d(
                TAG,
                "local oaid exist , value : ${AdLocalCache.oaid}, cost ${System.currentTimeMillis() - start}"
            )
            cont.resume(AdLocalCache.oaid)
        }
    }
}
