/*
 * Bridges a Flutter app to an ad SDK and a short-drama SDK through one method-call handler and
 * three other channels. Dart calls arrive in onMethodCall, which dispatches to initialisation,
 * drama queries, ad display and activity launches. Drama queries answer with a code/msg/data map,
 * while ad callbacks are pushed back as EventMessage maps through eventSink. The home workflow
 * hands privacy and VIP dialog chains to this class and announces them on the work-flow event
 * channel; Flutter answers on the basic message channel, which calls onAccept on the stored chain.
 * initVideo must succeed before drama queries return data, and startHomeWorkFlow must have
 * delivered a chain before Flutter answers it.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.util.Log
import androidx.fragment.app.FragmentActivity
import com.bytedance.sdk.djx.DJXSdk
import com.bytedance.sdk.djx.DJXSdkConfig
import com.bytedance.sdk.djx.IDJXPrivacyController
import com.bytedance.sdk.djx.IDJXService
import com.bytedance.sdk.djx.model.DJXDrama
import com.bytedance.sdk.djx.model.DJXError
import com.bytedance.sdk.djx.model.DJXOthers
import com.welveno.android.ad.core.AdSdk
import com.welveno.android.ad.core.PrivacyDialogBlockChain
import com.welveno.android.ad.core.VipDialogBlockChain
import com.welveno.android.ad.core.config.AdConfig
import com.welveno.android.ad.core.config.UserIdProvider
import com.welveno.android.ad.repository.localcache.AdConfigCache
import com.welveno.android.ad.repository.localcache.AdLocalCache
import com.welveno.android.ad.utils.parseDate
import com.welveno.android.ad.workflow.WorkFlows
import com.example.flutter_gromore_new.page.splash.AdSplashActivity
import com.example.flutter_gromore_new.page.splash.BaseSplashActivity
import com.google.gson.Gson
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.StandardMessageCodec
import java.lang.ref.WeakReference

/**
 * Built with the host activity, which launches screens, runs the ad loaders and posts work to the
 * UI thread; the drama views and initVideo only work when that activity is a FragmentActivity.
 */
class GromoreAdPlugin(
    private val activity: Activity,
    private val flutterPluginBinding: FlutterPlugin.FlutterPluginBinding
) : MethodCallHandler, EventChannel.StreamHandler {

    /**
     * Sink for the general event stream; it is null until Flutter listens and again after it
     * cancels, and while it is null sendEvent drops events silently.
     */
    private var eventSink: EventChannel.EventSink? = null
    /**
     * Sink for the work-flow stream, readable from outside but set only by the stream handler in
     * setupWorkFlowChannel.
     */
    var workFlowSink: EventChannel.EventSink? = null
        private set
    private lateinit var messageChannel: BasicMessageChannel<Any>
    /**
     * Set from the DJXSdk start callback; it stays false after a failed start, so a later
     * initVideo call tries again.
     */
    private var sdkStarted = false
    /**
     * Assigned only in the showPrivacyDialog callback of startHomeWorkFlow; because it is
     * lateinit, reading it earlier throws.
     */
    private lateinit var privacyChain: PrivacyDialogBlockChain
    /**
     * Assigned only in the showVipDialog callback of startHomeWorkFlow; like privacyChain, it must
     * be set before any VIP reply arrives from Flutter.
     */
    private lateinit var vipDialogChain: VipDialogBlockChain
    private val tag: String = "cqw"

    init {
        // Publishes this instance through a weak reference, so it can be reached without keeping
        // the activity alive; a newer plugin replaces the older one.
        instance = WeakReference(this)
        // Both channels are wired up during construction, so Flutter can listen before any method
        // call arrives.
        setupMessageChannel()
        setupWorkFlowChannel()
    }

    companion object {
        var instance: WeakReference<GromoreAdPlugin>? = null
        /**
         * These view-type strings must match the ones Flutter uses when it creates platform views;
         * registerPlatformViews binds them to factories.
         */
        const val FEED_VIEW_TYPE = "plugins.com.csxw.flutter/feed_view"
        const val DRAW_FULL_VIEW_TYPE = "plugins.com.sq.flutter/draw_full_view"
        const val DRAMA_HOME_VIEW_TYPE = "plugins.com.sq.flutter/drama_home_view"
        const val DRAMA_PLAY_VIEW_TYPE = "plugins.com.sq.flutter/drama_play_view"
    }


    private fun setupMessageChannel() {
        // Uses the standard codec, and Dart is expected to send plain strings here.
        messageChannel = BasicMessageChannel(
            flutterPluginBinding.binaryMessenger,
            "flutter_gromore_new_message",
            StandardMessageCodec()
        )

        // Receive messages from Flutter
        messageChannel.setMessageHandler { message, reply ->
            // Handle the incoming message here
            Log.d(tag, "Receive Message From Flutter------>>$message")
            // The payload must be a String; anything else fails this cast.
            val msg = message as String
            // Answers the "privacy" event sent by startHomeWorkFlow, so privacyChain must already
            // be set.
            if (msg == "receive-privacy") {
                privacyChain.onAccept { /* 用户点击了“同意” */ }
            } else if (msg == "receive-splash-privacy")  {
                // Only records the agreement in the local cache; no chain is resumed.
                AdLocalCache.isPrivacyAgree = true
            } else {
                // Any other string counts as acceptance of the VIP dialog, so vipDialogChain must
                // have been set by an earlier showVipDialog callback.
                vipDialogChain.onAccept({ })
            }
        }
    }

    // 发送消息给flutter
    fun sendEvent(event: Any) {
        // Does nothing when no Flutter listener is attached.
        eventSink?.apply {
            // 发送到主线程运行
            if (event is EventMessage) {
                Log.d(tag, "EventChannel addEvent event:${event.toMap()}")
                // The sink is read again inside the posted block, so an event posted just before
                // onCancel is dropped rather than sent to a closed stream.
                activity.runOnUiThread { eventSink?.success(event.toMap()) }
            } else {
                // Other values go out unchanged and on the caller's thread.
                success(event)
            }
        }
    }

    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
        // A null sink is ignored, leaving any earlier sink in place.
        events?.let {
            Log.d(tag, "EventChannel onListen arguments:$arguments")
            eventSink = it
        }
    }

    override fun onCancel(arguments: Any?) {
        eventSink = null
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        // Each branch keys on the exact method name sent from Dart; names not listed here are
        // ignored.
        when (call.method) {
            "initAd" -> { // 初始化
                initAd(call, result)
            }


            "initAdForSplash" -> { // 打开闪屏页
                openBaseSplash()
            }

            "initVideo" -> { // 初始化视频
                initVideo(call, result)
            }

            "requestDramaCategoryList" -> { // 获取短剧分类列表
                requestDramaCategoryList(call, result)
            }

            "requestAllDrama" -> { // 获取全部短剧
                requestAllDrama(call, result)
            }

            "requestDramaByCategory" -> { // 按分类获取短剧
                requestDramaByCategory(call, result)
            }

            "searchDrama" -> { // 搜索短剧
                searchDrama(call, result)
            }

            "showSplashAd" -> { // 开屏广告
                showSplashAd()
            }

            "showInterstitialAd" -> { // 插页广告
                showInterstitialAd(call)
            }

            "showRewardVideoAd" -> { // 显示激励视频
                showRewardAd(call)
            }

            "startHomeWorkFlow" -> { // 隐私协议
                startHomeWorkFlow()
            }

            "isShowAd" -> { // 判断是否展示广告
                // Replies with the negation of the black-list flag, so true means ads may be
                // shown.
                if (AdConfigCache.isBlack) {
                    result.success(false)
                } else {
                    result.success(true)
                }
            }

            "getApiVersion" -> { // 获取api版本
                result.success(AdSdk.apiVersion)
            }


            "setIsMember" -> { // 设置是否是会员
                // Parsed from a string: "1" gives VIP, while "0", "2", a non-number such as "yes",
                // or a missing value end up as something other than 1 and give non-VIP.
                val isMember = call.argument<String>("isMember")?.toIntOrNull() ?: 0;
                AdSdk.isVip = 1 == isMember
                result.success(true)
            }


            "getOAID" -> { // 获取OAID
                result.success(AdLocalCache.oaid)
            }


            "getBusinessId" -> { // 获取业务ID
                result.success(AdConfigCache.businessId)
            }

            else -> {}
        }
    }

    // 初始化sdk
    private fun initAd(call: MethodCall, result: Result) {
        // 获取参数
        val appInfo = AppConfig(call)
        val adParams = AdParamsConfig(call)
        val userIdProvider = UserIdProvider.Empty
        val channelInfo = ChannelInfoConfig(call)
        // Each splash styling value is passed as the raw string from Dart, and is null when the
        // argument is absent.
        val splashConfig = SplashConfig(
            call.argument<String>("splashBackground"),
            call.argument<String>("progressColor"),
            call.argument<String>("progressText"),
            call.argument<String>("progressTextColor"),
            call.argument<String>("progressBackgroundColor"),
            call.argument<String>("progressMarginBottom"),
            call.argument<String>("thumbIcon"),
        )

        val rewardCustomFloatView = null

        val accessPem = call.argument<String>("accessPem") ?: ""

        val umengAppKey = call.argument<String>("umKey") ?: ""
        val installUninstallListener = call.argument<Boolean>("installUninstallListen") ?: false
        // Missing time arguments become an empty string before parsing, so parseDate always
        // receives a non-null string.
        val adInitStartTime = parseDate(call.argument<String>("adInitStartTime") ?: "")
        val adInitEndTime = parseDate(call.argument<String>("adInitEndTime") ?: "")
        val oaidStartTime = parseDate(call.argument<String>("oaidStartTime") ?: "")
        val oaidEndTime = parseDate(call.argument<String>("oaidEndTime") ?: "")

        // 创建配置对象
        val config = AdConfig(
            appInfo,
            adParams,
            userIdProvider,
            channelInfo,
            splashConfig,
            rewardCustomFloatView,
            accessPem,
            umengAppKey,
            false,
            false,
            installUninstallListener,
            adInitStartTime,
            adInitEndTime,
            oaidStartTime,
            oaidEndTime
        )

        // 初始化 Ad SDK
        AdSdk.init(activity.application, config)
        // Replies true as soon as AdSdk.init returns, without checking AdSdk.isSdkInit; the ad
        // display methods below make that check themselves.
        result.success(true)
    }

    // 初始化视频
    private fun initVideo(call: MethodCall, result: Result) {
        // Repeat calls after a successful start answer true at once and do not initialise the
        // drama SDK again.
        if (sdkStarted) {
            result.success(true)
            return
        }
        val isDebug = call.argument<Boolean>("isDebug") ?: false
        val jsonName = call.argument<String>("jsonName") ?: ""
        Log.d(tag, "initNewVideo==$isDebug")
        Log.d(tag, "initNewVideo22==$jsonName")

        // 支持链式调用默认配置
        val config = DJXSdkConfig.Builder()
            .debug(isDebug) // true-联调需要开启，false-上线需要关闭
            .newUser(true) // 支持非新用户，已经接入了抖音短剧的用户，传false
            .build()

        // 隐私控制类
        val privacyController = object : IDJXPrivacyController() {
            // 合规条款 ICP 号
            override fun isOnlyICPNumber(): Boolean = true
            // The privacy answers are fixed: ICP-number-only display on, teenager mode off.
            override fun isTeenagerMode(): Boolean = false
        }

        // The controller is attached before the config reaches DJXSdk.init.
        config.setPrivacyController(privacyController)

        val fragmentActivity = getFragmentActivity()
        // init
        if (fragmentActivity == null) {
            // A host that is not a FragmentActivity gets false, and the drama SDK is never
            // started.
            result.success(false)
            return
        }
        // The start callback is registered before init is called, and it sends the reply instead
        // of this method, so Dart waits until the SDK reports the outcome.
        DJXSdk.start { success, _, _ ->
            // 回调说明
            // success = true ： 开启成功，访问 DJXSdk.service() 使用
            Log.d(tag,"init result=${success}")
            sdkStarted=success
            result.success(success)
        }
        // Uses the application of the FragmentActivity checked above.
        DJXSdk.init(fragmentActivity.application,jsonName, config)
    }


    // 注册原生广告视图
    fun registerPlatformViews() {
        // 注册信息流视图工厂
        flutterPluginBinding.platformViewRegistry.registerViewFactory(
            FEED_VIEW_TYPE, FeedViewFactory(flutterPluginBinding.binaryMessenger, this)
        )
        // 注册短剧剧视图
        val fragmentActivity = getFragmentActivity()
        // The three drama view types are registered only when the host is a FragmentActivity; the
        // feed view above is registered either way.
        fragmentActivity?.let {
            flutterPluginBinding.platformViewRegistry.registerViewFactory(
                DRAW_FULL_VIEW_TYPE,
                DrawFullViewFactory(flutterPluginBinding.binaryMessenger, fragmentActivity)
            )
            flutterPluginBinding.platformViewRegistry.registerViewFactory(
                DRAMA_HOME_VIEW_TYPE,
                DramaHomeViewFactory(flutterPluginBinding.binaryMessenger, fragmentActivity)
            )

            flutterPluginBinding.platformViewRegistry.registerViewFactory(
                DRAMA_PLAY_VIEW_TYPE,
                DramaPlayViewFactory(flutterPluginBinding.binaryMessenger, fragmentActivity)
            )
        }
    }


    /*短剧sdk相关方法*/
    private fun requestAllDrama(call: MethodCall, result: Result) {
        // When Dart omits page or count, the defaults give the first page of 20 items.
        var page = call.argument<Int>("page") ?: 1
        var count = call.argument<Int>("count") ?: 20


        // Queries are refused with code "-1" until initVideo has started the SDK.
        if (DJXSdk.isStartSuccess()) {
            DJXSdk.service().requestAllDrama(
                page,  // 页码（从 1 开始）
                count,  // 每页数量
                true, // 是否保持顺序
                object : IDJXService.IDJXCallback<List<DJXDrama>> {
                    override fun onSuccess(dramas: List<DJXDrama>?, others: DJXOthers?) {

                        // A LinkedHashMap keeps the keys in code, msg, data order; Dart reads code
                        // "00" as success.
                        val dataMap: MutableMap<String, Any?> = LinkedHashMap()
                        dataMap["code"] = "00"
                        dataMap["msg"] = "success"
                        // The list goes over as one JSON string, not as a channel list; a null
                        // list becomes the string "null".
                        dataMap["data"] = Gson().toJson(dramas)
                        result.success(dataMap)
                    }

                    override fun onError(error: DJXError) {
                        val dataMap: MutableMap<String, Any?> = LinkedHashMap()
                        // Errors also go through result.success, so Dart must branch on code
                        // rather than catch a platform error; a missing message becomes an empty
                        // string.
                        dataMap["code"] = error.code.toString()
                        dataMap["msg"] = error.msg ?: ""
                        result.success(dataMap)
                    }
                }
            )
        } else {
            val dataMap: MutableMap<String, Any?> = LinkedHashMap()
            dataMap["code"] = "-1"
            dataMap["msg"] = "DJXSdk未初始化"
            result.success(dataMap)
        }

    }


    /**
     * 获取短剧分类列表
     */
    private fun requestDramaCategoryList(call: MethodCall, result: Result) {
        // Unlike the paged queries, this one takes no page or count and needs only a started SDK.
        if (DJXSdk.isStartSuccess()) {
            DJXSdk.service().requestDramaCategoryList(object : IDJXService.IDJXCallback<List<String>> {
                override fun onSuccess(categoryList: List<String>?, others: DJXOthers?) {

                    // Same reply shape as requestAllDrama. Here data is a JSON array of category
                    // name strings.
                    val dataMap: MutableMap<String, Any?> = LinkedHashMap()
                    dataMap["code"] = "00"
                    dataMap["msg"] = "success"
                    dataMap["data"] = Gson().toJson(categoryList)
                    result.success(dataMap)
                }

                override fun onError(error: DJXError) {
                    val dataMap: MutableMap<String, Any?> = LinkedHashMap()
                    dataMap["code"] = error.code.toString()
                    dataMap["msg"] = error.msg ?: ""
                    result.success(dataMap)
                }
            })
        } else {
            val dataMap: MutableMap<String, Any?> = LinkedHashMap()
            dataMap["code"] = "-1"
            dataMap["msg"] = "DJXSdk未初始化"
            result.success(dataMap)
        }
    }

    private fun requestDramaByCategory(call: MethodCall, result: Result) {
        // A missing category becomes an empty string and a missing order becomes 0; both are
        // passed on as they are.
        val category = call.argument<String>("category") ?: ""
        val page = call.argument<Int>("page") ?: 1
        val count = call.argument<Int>("count") ?: 20
        var order = call.argument<Int>("order") ?: 0

        if (DJXSdk.isStartSuccess()){
            DJXSdk.service().requestDramaByCategory(
            category,  // 分类名
            page,  // 页码（从 1 开始）
            count,  // 每页数量
            order,  // 排序规则
            object : IDJXService.IDJXCallback<List<DJXDrama>> {
                override fun onSuccess(dramas: List<DJXDrama>?, others: DJXOthers?) {

                    val dataMap: MutableMap<String, Any?> = LinkedHashMap()
                    dataMap["code"] = "00"
                    dataMap["msg"] = "success"
                    dataMap["data"] = Gson().toJson(dramas)
                    result.success(dataMap)
                }

                override fun onError(error: DJXError) {
                    val dataMap: MutableMap<String, Any?> = LinkedHashMap()
                    dataMap["code"] = error.code.toString()
                    dataMap["msg"] = error.msg ?: ""
                    result.success(dataMap)
                }
            }
        )

        }  else {
            val dataMap: MutableMap<String, Any?> = LinkedHashMap()
            dataMap["code"] = "-1"
            dataMap["msg"] = "DJXSdk未初始化"
            result.success(dataMap)
        }
    }

    private fun searchDrama(call: MethodCall, result: Result) {
        val query = call.argument<String>("query") ?: ""
        // Exact matching is the default when isFuzzy is omitted.
        val isFuzzy = call.argument<Boolean>("isFuzzy") ?: false

        val page = call.argument<Int>("page") ?: 1
        val count = call.argument<Int>("count") ?: 20


        if (DJXSdk.isStartSuccess()){
            DJXSdk.service().searchDrama(
                query,  // 搜索关键字
                isFuzzy,  // 是否模糊搜索
                page,  // 页码（从 1 开始）
                count,  // 每页数量
                object : IDJXService.IDJXCallback<List<DJXDrama>> {
                    override fun onSuccess(dramaList: List<DJXDrama>?, others: DJXOthers?) {
                        val dataMap: MutableMap<String, Any?> = LinkedHashMap()
                        dataMap["code"] = "00"
                        dataMap["msg"] = "success"
                        dataMap["data"] = Gson().toJson(dramaList)
                        result.success(dataMap)
                    }

                    override fun onError(error: DJXError) {
                        val dataMap: MutableMap<String, Any?> = LinkedHashMap()
                        dataMap["code"] = error.code.toString()
                        dataMap["msg"] = error.msg ?: ""
                        result.success(dataMap)
                    }
                }
            )
        } else {
            val dataMap: MutableMap<String, Any?> = LinkedHashMap()
            dataMap["code"] = "-1"
            dataMap["msg"] = "DJXSdk未初始化"
            result.success(dataMap)
        }
    }


    /*InteractionAds*/


    // 展示插页广告
    private fun showInterstitialAd(call: MethodCall?) {
        // When the ad SDK has not been initialised, nothing happens and no event is sent.
        if (AdSdk.isSdkInit()) {
            // adUUID is echoed in every event so Dart can tell which request a callback belongs
            // to; a missing id becomes an empty string.
            val adUUID = call?.argument<String>("adUUID") ?: "";

            // The three lambdas are positional and map in order to loaded, shown and closed; each
            // one sends an EventMessage with an empty extra map.
            com.welveno.android.ad.core.AdLoaders.startInterstitialAd(
                activity, {
                    sendEvent(
                        EventMessage(
                            "interstitialType",
                            "onLoaded",
                            adUUID,
                            HashMap<String, Any>(),
                        )
                    )
                }, {
                    sendEvent(
                        EventMessage(
                            "interstitialType",
                            "onShow",
                            adUUID,
                            HashMap<String, Any>()
                        )
                    )
                }, {
                    sendEvent(
                        EventMessage(
                            "interstitialType",
                            "onClose",
                            adUUID,
                            HashMap<String, Any>()
                        )
                    )
                })
        }
    }

    // 展示激励视频广告
    private fun showRewardAd(call: MethodCall?) {
        // Same guard as the interstitial: no SDK means no ad and no event.
        if (AdSdk.isSdkInit()) {
            // The raw value, which may be null, is only logged. Events use adUUID, which falls
            // back to "".
            val rawAdUUID = call?.argument<String>("adUUID");
            Log.d(tag,"11=="+rawAdUUID)
            val adUUID = call?.argument<String>("adUUID") ?: "";

            // The callbacks are named here, and the failure event is sent as "onInValid", which
            // Dart must spell exactly the same way.
            com.welveno.android.ad.core.AdLoaders.startRewardAd(
                activity,
                onAdShow = {
                    // 广告展示
                    sendEvent(EventMessage("rewardType", "onShow", adUUID, HashMap<String, Any>()))
                },
                onReward = {
                    // 广告奖励验证回调，验证通过
                    sendEvent(
                        EventMessage(
                            "rewardType",
                            "onReward",
                            adUUID,
                            HashMap<String, Any>(),
                        )
                    )
                },
                onInvalid = {
                    sendEvent(
                        EventMessage(
                            "rewardType",
                            "onInValid",
                            adUUID,
                            HashMap<String, Any>()
                        )
                    )
                })
        }
    }

    // 展示开屏广告
    private fun showSplashAd() {
        // Launches AdSplashActivity on top of the host activity.
        activity.startActivity(Intent(activity, AdSplashActivity::class.java))
    }


    // 主工作流
    private fun startHomeWorkFlow() {
        // The main flow pauses at dialogs by handing over a chain; each callback stores it and
        // tells Flutter which dialog to show.
        WorkFlows.startMainFlow(activity, object : WorkFlows.MainFlowCallback {
            override fun showPrivacyDialog(
                chain: PrivacyDialogBlockChain, strictMode: Boolean
            ) {
                // The chain is stored before the event is posted, so a quick "receive-privacy"
                // reply finds it already set.
                privacyChain = chain
                activity.runOnUiThread {
                    // strictMode is not forwarded; Flutter receives only the string "privacy".
                    workFlowSink?.success("privacy")
                }
            }

            override fun showVipDialog(chain: VipDialogBlockChain) {
                // This overwrites any earlier chain, so a later Flutter reply resumes only the
                // newest one.
                vipDialogChain = chain
                activity.runOnUiThread {
                    workFlowSink?.success("vipDialog")
                }
            }
        })
    }


    // 打开基础闪屏
    private fun openBaseSplash() {
        // Opened for the Dart method initAdForSplash.
        activity.startActivity(Intent(activity, BaseSplashActivity::class.java))
    }

    // 获取fragmentActivity
    fun getFragmentActivity(): FragmentActivity? {
        // Returns null instead of throwing when the host is a plain Activity.
        return activity as? FragmentActivity
    }

    private fun setupWorkFlowChannel() {
        // This stream is separate from the plugin's own event stream; in this class it carries
        // only the dialog names "privacy" and "vipDialog".
        EventChannel(
            flutterPluginBinding.binaryMessenger, "flutter_gromore_new_event/work_flow"
        ).setStreamHandler(object : EventChannel.StreamHandler {
            // 实现事件监听
            override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
                events?.let {
                    // Same rule as onListen above: a null sink leaves the old one in place.
                    workFlowSink = it
                }

            }

            override fun onCancel(arguments: Any?) {
                workFlowSink = null
            }
        })
    }
}
