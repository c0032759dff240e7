/*
 * Covers the local insert and reward screens that AdLoaders starts while black mode is on. setUp
 * turns black mode on and sets both loop play patterns to "1" so the local screens open; tearDown
 * puts back the saved patterns and turns black mode off. ShadowMediaPlayer reports a one-minute
 * video for every source. Each test starts an ad from a plain host activity, takes the intent
 * Robolectric recorded, builds the screen from that intent and drives it, collecting the callbacks
 * as strings in events. Reward results arrive as "reward" or as "invalid" followed by a code.
 */
package com.welveno.android.ad.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.core.content.IntentCompat
import com.welveno.android.ad.core.AdLoaders
import com.welveno.android.ad.core.R
import com.welveno.android.ad.repository.localcache.AdConfigCache
import com.welveno.android.ad.repository.localcache.AdLoopPlayCache
import com.welveno.android.ad.repository.model.InsertBean
import com.welveno.android.ad.utils.NetworkUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowNetwork
import testsupport.AdTestSupport
import testsupport.AdTestSupport.idleUntil
import xyz.doikki.videoplayer.player.VideoView

/** Local (black mode) insert and reward screens, started through AdLoaders. */
@RunWith(RobolectricTestRunner::class)
class LocalAdScreensTest {

    private lateinit var host: Activity
    private val events = mutableListOf<String>()
    /**
     * Keeps the insert and video loop play patterns that were set before the test, so tearDown can
     * restore them.
     */
    private var loopPlay = "" to ""

    @Before
    fun setUp() {
        AdTestSupport.initAdSdk()
        loopPlay = AdLoopPlayCache.insertLoopPlay to AdLoopPlayCache.videoLoopPlay
        AdConfigCache.isBlack = true
        AdLoopPlayCache.insertLoopPlay = "1"
        AdLoopPlayCache.videoLoopPlay = "1"
        // MediaInfo(60_000, 0) gives every video a 60 s duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        host = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        AdConfigCache.isBlack = false
        AdLoopPlayCache.insertLoopPlay = loopPlay.first
        AdLoopPlayCache.videoLoopPlay = loopPlay.second
    }

    private fun startedIntent(): Intent {
        // The start may be posted, so the looper runs until an intent has been recorded;
        // nextStartedActivity then takes it off the queue.
        idleUntil { shadowOf(host).peekNextStartedActivity() != null }
        return shadowOf(host).nextStartedActivity
    }

    @Test
    fun localInsertScreenShowsTemplateAndReportsCloseOnce() {
        AdLoaders.startInterstitialAd(host, onAdShow = { events += "show" }, onAdFinished = { events += "finished" })
        val intent = startedIntent()
        // The ad content travels as a parcelable InsertBean extra, and its title must appear on
        // the page.
        val bean = IntentCompat.getParcelableExtra(intent, "insertBean", InsertBean::class.java)!!
        val page = Robolectric.buildActivity(LocalInsertAdActivity::class.java, intent).setup().get()
        assertEquals(bean.title, page.findViewById<TextView>(R.id.ad_title).text.toString())
        // Video inserts are closed with the skip button, other inserts with the close icon.
        page.findViewById<View>(if (bean.isVideo) R.id.btn_skip else R.id.icon_close).performClick()
        assertTrue(page.isFinishing)
        idleUntil { "finished" in events }
        // Exactly one finished follows show, even though the page finishes later.
        assertEquals(listOf("show", "finished"), events)
    }

    private fun startRewardIntent(seconds: Int = 2): Intent {
        AdLoaders.startRewardAd(host, onReward = { events += "reward" }, onInvalid = { events += "invalid $it" })
        // The countdown_time extra shortens the countdown to a few seconds for the test.
        val intent = startedIntent().putExtra("countdown_time", seconds)
        assertEquals(LocalRewardActivity::class.java.name, intent.component?.className)
        return intent
    }

    private fun startRewardPage(seconds: Int = 2): Activity {
        val page = Robolectric.buildActivity(LocalRewardActivity::class.java, startRewardIntent(seconds)).setup().get()
        // Tests tap the close icon only after it has become visible.
        idleUntil { page.findViewById<View>(R.id.iv_close).visibility == View.VISIBLE }
        return page
    }

    @Test
    fun closingRewardEarlyAsksAndGivingUpIsInvalid() {
        val page = startRewardPage()
        page.findViewById<View>(R.id.iv_close).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // Closing before the countdown ends opens a dialog whose tip ends with a fixed suffix
        // after the remaining seconds.
        assertTrue(dialog.findViewById<TextView>(R.id.tv_tip).text.endsWith("s后即可获得奖励"))
        // Giving up finishes the page and reports invalid with code 0.
        dialog.findViewById<View>(R.id.tv_give_up).performClick()
        assertTrue(page.isFinishing)
        idleUntil { events.isNotEmpty() }
        assertEquals(listOf("invalid 0"), events)
    }

    @Test
    fun rewardCountdownResumesAfterContinueAndCloseThenRewards() {
        val page = startRewardPage()
        page.findViewById<View>(R.id.iv_close).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // Continue dismisses the dialog and keeps the page open; after the wait, the next close
        // finishes the page and gives the reward.
        dialog.findViewById<View>(R.id.tv_continue).performClick()
        assertFalse(dialog.isShowing)
        assertFalse(page.isFinishing)
        idleUntil { page.findViewById<View>(R.id.ll).visibility == View.GONE }
        page.findViewById<View>(R.id.iv_close).performClick()
        assertTrue(page.isFinishing)
        idleUntil { events.isNotEmpty() }
        assertEquals(listOf("reward"), events)
    }

    @Test
    fun rewardCountdownHoldsWhileThePlayerIsPaused() {
        // A 3 s countdown is held while the player is paused for 4 s, so after resuming, closing
        // still asks first and nothing is reported.
        val page = startRewardPage(seconds = 3)
        val player = page.findViewById<VideoView>(R.id.videoView)
        idleUntil { player.currentPlayState == VideoView.STATE_PLAYING }
        player.pause()
        val end = System.currentTimeMillis() + 4_000
        // The looper runs until 4 s of clock have passed while the player stays paused.
        idleUntil(6_000) { System.currentTimeMillis() > end }
        player.resume()
        page.findViewById<View>(R.id.iv_close).performClick()
        assertFalse(page.isFinishing)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(events.isEmpty())
    }

    @Test
    fun playbackErrorReportsInvalidOnceAndClosesThePage() {
        // The player raises an error half a second in; the page then reports invalid -2 once and
        // finishes.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0).apply { scheduleErrorAtOffset(500, 1, 0) } }
        val page = Robolectric.buildActivity(LocalRewardActivity::class.java, startRewardIntent()).setup().get()
        idleUntil { events.isNotEmpty() }
        assertTrue(page.isFinishing)
        assertEquals(listOf("invalid -2"), events)
    }

    @Test
    fun rewardPageOpensWhileOneOfTwoNetworksIsStillUp() {
        // The test device's network 1 is up; a second one comes and goes.
        val second = ShadowNetwork.newInstance(2)
        // Losing the second network must leave the connected flag true while network 1 is still
        // up.
        NetworkUtils.onAvailable(second)
        NetworkUtils.onLost(second)
        assertTrue(NetworkUtils.isNetworkConnected)
        // The reward page still opens, and no invalid event is sent.
        startRewardPage()
        assertTrue(events.isEmpty())
    }
}
