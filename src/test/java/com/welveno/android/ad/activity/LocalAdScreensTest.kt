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
import testsupport.AdTestSupport
import testsupport.AdTestSupport.idleUntil

/** Local (black mode) insert and reward screens, started through AdLoaders. */
@RunWith(RobolectricTestRunner::class)
class LocalAdScreensTest {

    private lateinit var host: Activity
    private val events = mutableListOf<String>()
    private var loopPlay = "" to ""

    @Before
    fun setUp() {
        AdTestSupport.initAdSdk()
        loopPlay = AdLoopPlayCache.insertLoopPlay to AdLoopPlayCache.videoLoopPlay
        AdConfigCache.isBlack = true
        AdLoopPlayCache.insertLoopPlay = "1"
        AdLoopPlayCache.videoLoopPlay = "1"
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
        idleUntil { shadowOf(host).peekNextStartedActivity() != null }
        return shadowOf(host).nextStartedActivity
    }

    @Test
    fun localInsertScreenShowsTemplateAndReportsCloseOnce() {
        AdLoaders.startInterstitialAd(host, onAdShow = { events += "show" }, onAdFinished = { events += "finished" })
        val intent = startedIntent()
        val bean = IntentCompat.getParcelableExtra(intent, "insertBean", InsertBean::class.java)!!
        val page = Robolectric.buildActivity(LocalInsertAdActivity::class.java, intent).setup().get()
        assertEquals(bean.title, page.findViewById<TextView>(R.id.ad_title).text.toString())
        page.findViewById<View>(if (bean.isVideo) R.id.btn_skip else R.id.icon_close).performClick()
        assertTrue(page.isFinishing)
        idleUntil { "finished" in events }
        assertEquals(listOf("show", "finished"), events)
    }

    private fun startRewardPage(): Activity {
        AdLoaders.startRewardAd(host, onReward = { events += "reward" }, onInvalid = { events += "invalid $it" })
        val intent = startedIntent().putExtra("countdown_time", 2)
        assertEquals(LocalRewardActivity::class.java.name, intent.component?.className)
        val page = Robolectric.buildActivity(LocalRewardActivity::class.java, intent).setup().get()
        idleUntil { page.findViewById<View>(R.id.iv_close).visibility == View.VISIBLE }
        return page
    }

    @Test
    fun closingRewardEarlyAsksAndGivingUpIsInvalid() {
        val page = startRewardPage()
        page.findViewById<View>(R.id.iv_close).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.findViewById<TextView>(R.id.tv_tip).text.endsWith("s后即可获得奖励"))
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
        dialog.findViewById<View>(R.id.tv_continue).performClick()
        assertFalse(dialog.isShowing)
        assertFalse(page.isFinishing)
        idleUntil { page.findViewById<View>(R.id.ll).visibility == View.GONE }
        page.findViewById<View>(R.id.iv_close).performClick()
        assertTrue(page.isFinishing)
        idleUntil { events.isNotEmpty() }
        assertEquals(listOf("reward"), events)
    }
}
