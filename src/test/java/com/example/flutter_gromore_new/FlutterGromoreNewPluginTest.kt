/*
 * Tests the plugin's ad jobs end to end under Robolectric. setUp starts the ad SDK with privacy
 * agreed, waits for init, clears VIP, attaches the plugin to a FragmentActivity and listens on two
 * event channels. Ad callbacks arrive on "flutter_gromore_new_event" and are reduced to (type,
 * event, adUUID) triples in events, while home work flow steps arrive on the work_flow channel and
 * are kept in workFlow. Each test sends method calls on "flutter_gromore_new" and idles the main
 * looper so that replies and posted work finish. Ads are closed through the window view tagged
 * "close".
 */
package com.example.flutter_gromore_new

import android.os.Looper
import android.view.View
import android.view.ViewGroup.LayoutParams
import androidx.fragment.app.FragmentActivity
import com.example.flutter_gromore_new.page.splash.AdSplashActivity
import com.example.flutter_gromore_new.page.splash.BaseSplashActivity
import com.welveno.android.ad.core.AdSdk
import com.welveno.android.ad.repository.localcache.AdConfigCache
import com.welveno.android.ad.repository.localcache.AdLocalCache
import com.welveno.android.ad.utils.parseDate
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngine.DartReply
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.AdTestSupport
import unnamed.GromoreAdPlugin
import unnamed.SplashConfig
import java.time.Duration

/** Each job of the plug-in, as Dart reaches it through the start class on the engine stand-in. */
@RunWith(RobolectricTestRunner::class)
class FlutterGromoreNewPluginTest {
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val engine = FlutterEngine(activity)
    private val events = mutableListOf<List<Any?>>()
    private val workFlow = mutableListOf<Any?>()

    @Before
    fun setUp() {
        AdTestSupport.initAdSdk()
        AdLocalCache.isPrivacyAgree = true
        // idleUntil runs the looper until the SDK reports that it is initialised, so no ad call
        // starts before init; VIP is then cleared for every test.
        AdTestSupport.idleUntil { AdSdk.isSdkInit() }
        AdSdk.isVip = false
        engine.addPlugin(FlutterGromoreNewPlugin())
        engine.attachToActivity(activity)
        engine.listen("flutter_gromore_new_event", null) {
            // Only type, event and adUUID are kept, so the assertions compare plain lists.
            val event = (it as DartReply.Success).value as Map<*, *>
            events += listOf(event["type"], event["event"], event["adUUID"])
        }
        engine.listen("flutter_gromore_new_event/work_flow", null) { workFlow += (it as DartReply.Success).value }
    }

    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    private fun call(method: String, args: Any? = null): DartReply? {
        var reply: DartReply? = null
        engine.invokeMethod("flutter_gromore_new", method, args) { reply = it }
        idle()
        return reply
    }

    /**
     * findViewWithTag returns null when no view tagged "close" is in the window, and the click
     * then throws.
     */
    private fun clickClose() = activity.window.decorView.findViewWithTag<View>("close").performClick()

    @Test
    fun initAdConfiguresAdSdkFromTheCallArguments() {
        // Every value is passed as a string: the checks below show reSplashTimeLimit turned into a
        // Long and adInitStartTime parsed into a date, while adInitEndTime stays 0 because none is
        // sent.
        val args = mapOf(
            "appName" to "Test App", "version" to "1.0.0", "appClient" to "android", "projectId" to "1",
            "pangolinId" to "5100001", "splashAdId" to "880001", "rewardAdId" to "880002",
            "interstitialAdId" to "880003", "feedAdId" to "880004", "fullAdId" to "880005",
            "reSplashTimeLimit" to "1000", "channel" to "001", "realChannel" to "002",
            "accessPem" to "test-pem", "umKey" to "test-umeng-key", "adInitStartTime" to "2024-01-02",
        )
        assertEquals(DartReply.Success(true), call("initAd", args))
        val config = AdSdk.adConfig
        assertEquals("Test App", config.appInfoProvider.appName)
        assertEquals("5100001", config.adParamsProvider.pangolinId)
        assertEquals(1000L, config.adParamsProvider.reSplashTimeLimit)
        assertEquals("002", config.channelInfoProvider.realChannel)
        assertEquals(parseDate("2024-01-02"), config.adInitStartTime)
        assertEquals(0L, config.adInitEndTime)
        assertTrue(config.splashAdView is SplashConfig)
        // The call must also lead to a completed SDK init, not only to a true reply.
        AdTestSupport.idleUntil { AdSdk.adInitState.value == AdSdk.AdInitState.Success }
    }

    @Test
    fun queriesAnswerFromTheBackendAndTheSdkUntilTheActivityGoes() {
        // isShowAd follows the black flag: it is true normally and false while black mode is on.
        assertEquals(DartReply.Success(true), call("isShowAd"))
        AdConfigCache.isBlack = true
        assertEquals(DartReply.Success(false), call("isShowAd"))
        AdConfigCache.isBlack = false
        assertEquals(DartReply.Success(AdConfigCache.businessId), call("getBusinessId"))
        assertEquals(DartReply.Success(AdLocalCache.oaid), call("getOAID"))
        assertEquals(DartReply.Success("V6"), call("getApiVersion"))
        // An unknown method gets a null reply, unlike the NotImplemented answer given to every
        // method once the activity is detached.
        assertEquals(null, call("unknownMethod"))
        engine.detachFromActivity()
        assertEquals(DartReply.NotImplemented, call("getApiVersion"))
    }

    @Test
    fun setIsMemberSwitchesVipAndAMemberIsRewardedWithoutAnAd() {
        // "1" turns VIP on; the loop below shows that "0", "true" and a null value all turn it
        // off.
        assertEquals(DartReply.Success(true), call("setIsMember", mapOf("isMember" to "1")))
        assertTrue(AdSdk.isVip)
        // With VIP on, onReward is sent at once with no ad, so events holds exactly one triple.
        call("showRewardVideoAd", mapOf("adUUID" to "vip"))
        assertEquals(listOf(listOf("rewardType", "onReward", "vip")), events)
        for (value in listOf("0", "true", null)) {
            AdSdk.isVip = true
            call("setIsMember", mapOf("isMember" to value))
            assertEquals(false, AdSdk.isVip)
        }
    }

    @Test
    fun interstitialAndRewardAdsSendTheirEventsWithTheAdUUID() {
        call("showInterstitialAd", mapOf("adUUID" to "i-1"))
        // The loaded and show events must both arrive before the close button can be clicked.
        AdTestSupport.idleUntil { events.size == 2 }
        clickClose()
        idle()
        assertEquals(listOf("onLoaded", "onShow", "onClose").map { listOf("interstitialType", it, "i-1") }, events)
        events.clear()
        call("showRewardVideoAd", mapOf("adUUID" to "r-1"))
        AdTestSupport.idleUntil { events.isNotEmpty() }
        // Six seconds of clock let the reward video run out before it is closed; no onClose is
        // sent for a reward ad.
        idle(6000)
        // The reward is granted when the user closes the finished video.
        clickClose()
        idle()
        assertEquals(listOf("onShow", "onReward").map { listOf("rewardType", it, "r-1") }, events)
    }

    @Test
    fun homeWorkFlowSignalsDartAndMovesOnWhenTheMessageChannelAnswers() {
        // Both flags are reset, so the work flow has both the VIP dialog step and the privacy step
        // to go through.
        AdLocalCache.vipDialogShowed = false
        AdLocalCache.isPrivacyAgree = false
        idle()
        // The flow halts at its first step after signalling "vipDialog" until Dart answers on the
        // message channel.
        call("startHomeWorkFlow")
        assertEquals(listOf("vipDialog"), workFlow)
        // This answer moves the flow on to the privacy step, and "receive-privacy" then records
        // the agreement.
        engine.sendMessage("flutter_gromore_new_message", "vip-accepted")
        AdTestSupport.idleUntil { workFlow.size == 2 }
        assertEquals("privacy", workFlow[1])
        engine.sendMessage("flutter_gromore_new_message", "receive-privacy")
        assertTrue(AdLocalCache.isPrivacyAgree)
        // The splash pages' own agreement needs no work flow.
        AdLocalCache.isPrivacyAgree = false
        engine.sendMessage("flutter_gromore_new_message", "receive-splash-privacy")
        assertTrue(AdLocalCache.isPrivacyAgree)
        // Once privacy is agreed, the SDK init can finish.
        AdTestSupport.idleUntil { AdSdk.adInitState.value == AdSdk.AdInitState.Success }
    }

    @Test
    fun splashPagesShowTheSplashAdThenSignalStartHome() {
        // showSplashAd opens AdSplashActivity and initAdForSplash opens BaseSplashActivity; each
        // page must end by signalling startHome exactly once.
        for ((method, page) in listOf("showSplashAd" to AdSplashActivity::class.java, "initAdForSplash" to BaseSplashActivity::class.java)) {
            workFlow.clear()
            call(method)
            // Robolectric records the start rather than launching the page, so the page is built
            // by hand from the recorded intent.
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(page.name, intent.component?.className)
            val controller = Robolectric.buildActivity(page, intent).setup()
            val splash = controller.get()
            AdTestSupport.idleUntil { splash.window.decorView.findViewWithTag<View>("close") != null }
            // Six seconds after the close button appears, the splash is over: startHome has been
            // signalled and the page is finishing.
            idle(6000)
            assertEquals(listOf("startHome"), workFlow)
            assertTrue(splash.isFinishing)
            // The page is torn down before the next pass of the loop starts.
            controller.pause().stop().destroy()
        }
    }

    @Test
    fun feedViewStartsAFeedAdAndReportsIt() {
        // Creating the feed view with an adUUID starts its ad; adding the view to the layout lets
        // the ad render and send loaded and show.
        val view = engine.createPlatformView(GromoreAdPlugin.FEED_VIEW_TYPE, 1, mapOf("adUUID" to "f-1")).getView()
        activity.addContentView(view, LayoutParams(-1, -1))
        AdTestSupport.idleUntil { events.size == 2 }
        clickClose()
        idle()
        assertEquals(listOf("onLoaded", "onShow", "onClose").map { listOf("feedType", it, "f-1") }, events)
    }
}
