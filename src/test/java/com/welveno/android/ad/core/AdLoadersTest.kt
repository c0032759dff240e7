/*
 * Tests AdLoaders, the entry points for splash, interstitial, reward and feed ads, against the ad
 * network SDK and the backend under Robolectric. setUp starts the SDK and gives a plain activity a
 * FrameLayout content view that serves as the ad container; tearDown clears VIP and black mode.
 * Callbacks are recorded as strings in events, ads are closed through the view tagged "close", and
 * reported waits until AdBackend.reports holds a matching form. Further tests cover refused
 * requests, feed release, VIP, an uninitialised SDK and the local black mode ads chosen by the
 * loop play patterns.
 */
package com.welveno.android.ad.core

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import adbackend.AdBackend
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.welveno.android.ad.activity.LocalInsertAdActivity
import com.welveno.android.ad.activity.LocalRewardActivity
import com.welveno.android.ad.core.reward.LocalRewardRenderCallbackDelegate
import com.welveno.android.ad.repository.localcache.AdConfigCache
import com.welveno.android.ad.repository.localcache.AdLoopPlayCache
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.AdTestSupport
import java.time.Duration
import kotlinx.coroutines.launch

@RunWith(RobolectricTestRunner::class)
class AdLoadersTest {
    private lateinit var activity: Activity
    private lateinit var container: FrameLayout
    private val events = mutableListOf<String>()

    @Before
    fun setUp() {
        AdTestSupport.initAdSdk()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        container = FrameLayout(activity)
        activity.setContentView(container)
    }

    @After
    fun tearDown() {
        AdSdk.isVip = false
        AdConfigCache.isBlack = false
    }

    private fun waitFor(event: String) = AdTestSupport.idleUntil { event in events }

    private fun clickClose() = activity.window.decorView.findViewWithTag<View>("close").performClick()

    /**
     * Polls because reports are sent asynchronously, scanning a copy made by toList; in these
     * tests adPosition is "1" for splash, "2" for reward and "3" for interstitial, and every given
     * field must match exactly.
     */
    private fun reported(path: String, position: String, vararg fields: Pair<String, String>) =
        AdTestSupport.idleUntil {
            AdBackend.reports.toList().any { (p, form) ->
                p == path && form["adPosition"] == position && fields.all { form[it.first] == it.second }
            }
        }

    @Test
    fun interstitialFromTheAdNetworkShowsClosesAndReportsItsEventsAndCpm() {
        // The trailing lambda is the finished callback, which must fire only after close.
        AdLoaders.startInterstitialAd(activity, { events += "loaded" }, { events += "show" }) { events += "finished" }
        waitFor("show")
        clickClose()
        waitFor("finished")
        assertEquals(listOf("loaded", "show", "finished"), events)
        // eventType "1" and eventType "2" are separate load-data reports for the same ad, and both
        // carry cpm 1500.
        reported("v3/report/reportLoadData", "3", "eventType" to "1", "cpm" to "1500")
        reported("v3/report/reportLoadData", "3", "eventType" to "2", "cpm" to "1500")
        reported("v3/report/reportCpm", "3", "cpm" to "1500")
    }

    @Test
    fun rewardFromTheAdNetworkIsGivenOnlyWhenTheVideoCompletedBeforeClose() {
        AdLoaders.startRewardAd(activity, { events += "show" }, { events += "reward" }) { events += "invalid $it" }
        waitFor("show")
        // Moving the clock on by the video length lets the video complete, so the close gives the
        // reward; the second run closes at once and gets invalid 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TTRewardVideoAd.VIDEO_MILLIS))
        clickClose()
        waitFor("reward")
        reported("v3/report/reportCpm", "2", "cpm" to "3000")

        events.clear()
        AdLoaders.startRewardAd(activity, { events += "show" }, { events += "reward" }) { events += "invalid $it" }
        waitFor("show")
        clickClose()
        waitFor("invalid 0")
        assertEquals(listOf("show", "invalid 0"), events)
    }

    @Test
    fun splashFromTheAdNetworkShowsInTheContainerAndFinishesOnSkip() {
        AdLoaders.startSplashAd(activity, container, onAdShow = { events += "show" }) { events += "finished" }
        waitFor("show")
        assertEquals(1, container.childCount)
        clickClose()
        waitFor("finished")
        reported("v3/report/reportCpm", "1", "cpm" to "2000")
    }

    @Test
    fun refusedNetworkRequestsFinishOrInvalidateAndAreReportedAsErrors() {
        val params = AdTestSupport.adParams
        try {
            // With empty ad ids the network refuses both requests: the interstitial still
            // finishes, the reward reports invalid -6, and both send eventType -1 with errorCode
            // 4002.
            params.interstitialAdId = ""
            params.rewardAdId = ""
            AdLoaders.startInterstitialAd(activity, { events += "loaded" }) { events += "finished" }
            AdLoaders.startRewardAd(activity, onReward = { events += "reward" }) { events += "invalid $it" }
            AdTestSupport.idleUntil { events.size == 2 }
        } finally {
            // The ids are put back in finally, before the assertions run.
            params.interstitialAdId = "880003"
            params.rewardAdId = "880002"
        }
        assertEquals(listOf("finished", "invalid -6"), events)
        reported("v3/report/reportLoadData", "3", "eventType" to "-1", "errorCode" to "4002")
        reported("v3/report/reportLoadData", "2", "eventType" to "-1", "errorCode" to "4002")
    }

    @Test
    fun feedAdIsRenderedIntoTheContainerAndReleasedByRemoveCurrentFeedAd() {
        var shown: Ad? = null
        AdLoaders.startFeedAd(activity, container, onAdShown = { ad, _, _ -> shown = ad })
        AdTestSupport.idleUntil { shown != null }
        assertEquals(1, container.childCount)
        assertNotNull(shown!!.adView)
        // removeCurrentFeedAd empties the container and clears the ad's view.
        AdLoaders.removeCurrentFeedAd(activity)
        assertEquals(0, container.childCount)
        assertNull(shown!!.adView)
    }

    @Test
    fun feedAdIsReleasedWhenItsActivityIsDestroyed() {
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        val host = controller.get()
        var shown: Ad? = null
        AdLoaders.startFeedAd(host, FrameLayout(host).also { host.setContentView(it) }, onAdShown = { ad, _, _ -> shown = ad })
        AdTestSupport.idleUntil { shown != null }
        // Destroying the host releases its feed ad and drops the host from autoReleaseMap, with no
        // explicit remove.
        controller.pause().stop().destroy()
        assertNull(shown!!.adView)
        assertFalse(AdLoaders.autoReleaseMap.containsKey(host))
    }

    @Test
    fun adImageThatCannotLoadGivesNoBitmap() {
        // The "pending" value tells a null result apart from no result yet.
        var result: Any? = "pending"
        AdSdk.appScope.launch {
            // The path is appended to the string AdBackend.start() returns and names an image that
            // does not exist, so loadAdBitmap gives null.
            result = AdSdk.adImageLoader.loadAdBitmap(activity, AdBackend.start() + "no-such-image.png")
        }
        AdTestSupport.idleUntil { result != "pending" }
        assertNull(result)
    }

    @Test
    fun feedAdDislikeEmptiesTheContainerAndFinishes() {
        AdLoaders.startFeedAd(activity, container, onAdShown = { _, _, _ -> events += "show" }) { events += "finished" }
        waitFor("show")
        clickClose()
        waitFor("finished")
        // A dislike via close leaves the container empty after finished.
        assertEquals(0, container.childCount)
    }

    @Test
    fun blackModeLocalFeedIsRenderedIntoTheContainerOrFinishesWhenRefused() {
        AdConfigCache.isBlack = true
        val pattern = AdLoopPlayCache.feedLoopPlay
        try {
            // Pattern "1" lets the local feed render its template into the container; "0" refuses
            // it and only finishes.
            AdLoopPlayCache.feedLoopPlay = "1"
            AdLoaders.startFeedAd(activity, container, onAdShown = { _, _, _ -> events += "show" }) { events += "finished" }
            waitFor("show")
            assertNotNull(container.findViewById(R.id.layout_template))
            AdLoopPlayCache.feedLoopPlay = "0"
            AdLoaders.startFeedAd(activity, container, onAdShown = { _, _, _ -> events += "show" }) { events += "finished" }
            waitFor("finished")
            assertEquals(listOf("show", "finished"), events)
        } finally {
            AdLoopPlayCache.feedLoopPlay = pattern
        }
    }

    @Test
    fun vipGetsTheRewardAtOnceAndNoAds() {
        // With VIP on, every loader calls its end callback at once, in call order, and no close
        // view is ever added.
        AdSdk.isVip = true
        AdLoaders.startRewardAd(activity, onReward = { events += "reward" }) { events += "invalid $it" }
        AdLoaders.startInterstitialAd(activity, onAdLoaded = { events += "loaded" }) { events += "finished" }
        AdLoaders.startSplashAd(activity, container) { events += "splash finished" }
        AdLoaders.startFeedAd(activity, container) { events += "feed finished" }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("reward", "finished", "splash finished", "feed finished"), events)
        assertNull(activity.window.decorView.findViewWithTag<View>("close"))
    }

    @Test
    fun rewardIsInvalidWithCodeZeroWhileTheSdkIsNotInitialised() {
        // While init is Idle the reward is invalid with code 0 at once; the state goes back to
        // Success in finally even if the call throws.
        AdSdk.adInitState.value = AdSdk.AdInitState.Idle
        try {
            AdLoaders.startRewardAd(activity, onReward = { events += "reward" }) { events += "invalid $it" }
        } finally {
            AdSdk.adInitState.value = AdSdk.AdInitState.Success
        }
        assertEquals(listOf("invalid 0"), events)
    }

    @Test
    fun blackModeOpensTheLocalInsertScreenAndFinishesWhenItCloses() {
        AdConfigCache.isBlack = true
        AdLoaders.startInterstitialAd(activity, { events += "loaded" }, { events += "show" }) { events += "finished" }
        waitFor("show")
        // Black mode starts LocalInsertAdActivity, and finishing that screen ends the ad.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(LocalInsertAdActivity::class.java.name, intent.component!!.className)
        Robolectric.buildActivity(LocalInsertAdActivity::class.java, intent).setup().get().finish()
        waitFor("finished")
        assertEquals(listOf("loaded", "show", "finished"), events)
    }

    @Test
    fun blackModeLocalRewardRefusedByLoopPlayCountsAsRewardElseOpensTheRewardScreen() {
        AdConfigCache.isBlack = true
        val pattern = AdLoopPlayCache.videoLoopPlay
        try {
            // Pattern "0" refuses the local reward, which counts as a reward and starts no screen.
            AdLoopPlayCache.videoLoopPlay = "0"
            AdLoaders.startRewardAd(activity, onReward = { events += "reward" }) { events += "invalid $it" }
            waitFor("reward")
            assertNull(shadowOf(activity).nextStartedActivity)

            events.clear()
            AdLoopPlayCache.videoLoopPlay = "1"
            AdLoaders.startRewardAd(activity, onReward = { events += "reward" }) { events += "invalid $it" }
            AdTestSupport.idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
            assertEquals(LocalRewardActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
            // The screen reports through the shared delegate; a code of 200 still counts as a reward.
            LocalRewardRenderCallbackDelegate.onInvalid(200)
            // A negative code is passed through to the invalid callback unchanged.
            LocalRewardRenderCallbackDelegate.onInvalid(-2)
            assertEquals(listOf("reward", "invalid -2"), events)
        } finally {
            AdLoopPlayCache.videoLoopPlay = pattern
        }
    }

    @Test
    fun blackModeLocalSplashShowsAndFinishesOnSkipOrAtOnceWhenRefused() {
        AdConfigCache.isBlack = true
        val pattern = AdLoopPlayCache.splashLoopPlay
        try {
            // Pattern "1" shows the local splash in the container until skip is tapped; "0"
            // refuses it, so only finished is sent.
            AdLoopPlayCache.splashLoopPlay = "1"
            AdLoaders.startSplashAd(activity, container, onAdShow = { events += "show" }) { events += "finished" }
            waitFor("show")
            container.findViewById<View>(R.id.tv_skip).performClick()
            waitFor("finished")

            events.clear()
            AdLoopPlayCache.splashLoopPlay = "0"
            AdLoaders.startSplashAd(activity, container, onAdShow = { events += "show" }) { events += "finished" }
            waitFor("finished")
            assertEquals(listOf("finished"), events)
        } finally {
            AdLoopPlayCache.splashLoopPlay = pattern
        }
    }
}
