/*
 * Runs the app's work flows with a host activity and a MainFlowCallback that records each step as
 * a string. setUp turns the device black with insert loop play 1, so every interstitial node
 * starts LocalInsertAdActivity. runFlow's wait loop records each such start as insert, builds and
 * finishes that activity so the flow goes on, and stops once complete is the last event. tearDown
 * restores the flags and the agreement, then waits for init to reach Success again, because one
 * test withdraws the agreement.
 */
package com.welveno.android.ad.workflow

import android.app.Activity
import com.welveno.android.ad.activity.LocalInsertAdActivity
import com.welveno.android.ad.core.AdSdk
import com.welveno.android.ad.core.PrivacyDialogBlockChain
import com.welveno.android.ad.core.VipDialogBlockChain
import com.welveno.android.ad.repository.localcache.AdConfigCache
import com.welveno.android.ad.repository.localcache.AdLocalCache
import com.welveno.android.ad.repository.localcache.AdLoopPlayCache
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.AdTestSupport
import testsupport.AdTestSupport.idleUntil

/** Interstitials are local insert screens (black mode), so each entered interstitial node is seen. */
@RunWith(RobolectricTestRunner::class)
class WorkFlowsTest {

    /**
     * Holds insertLoopPlay and vipDialogShowed from before the test so tearDown can put them back.
     */
    private var saved = "" to false

    @Before
    fun setUp() {
        AdTestSupport.initAdSdk()
        saved = AdLoopPlayCache.insertLoopPlay to AdLocalCache.vipDialogShowed
        AdConfigCache.isBlack = true
        AdLoopPlayCache.insertLoopPlay = "1"
    }

    @After
    fun tearDown() {
        AdConfigCache.isBlack = false
        AdLoopPlayCache.insertLoopPlay = saved.first
        AdLocalCache.vipDialogShowed = saved.second
        AdLocalCache.isPrivacyAgree = true
        idleUntil { AdSdk.adInitState.value == AdSdk.AdInitState.Success }
    }

    private fun runFlow(start: (Activity, WorkFlows.MainFlowCallback) -> Unit): List<String> {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val events = mutableListOf<String>()
        start(host, object : WorkFlows.MainFlowCallback {
            override fun showPrivacyDialog(chain: PrivacyDialogBlockChain, strictMode: Boolean) {
                events += "privacy"
                // Records the dialog, then accepts through the chain so the flow can move past it.
                chain.onAccept { events += "agreed" }
            }

            override fun showVipDialog(chain: VipDialogBlockChain) {
                events += "vip"
                // Denying the VIP dialog lets the flow go on to its next node.
                chain.onDenied()
            }

            override fun onFlowComplete() {
                events += "complete"
            }
        })
        idleUntil {
            // Each pass takes at most one started intent, so several interstitials are seen one at
            // a time, in order.
            shadowOf(host).nextStartedActivity?.let {
                events += "insert"
                Robolectric.buildActivity(LocalInsertAdActivity::class.java, it).setup().get().finish()
            }
            events.lastOrNull() == "complete"
        }
        return events
    }

    @Test
    fun mainFlowShowsInterstitialVipDialogInterstitial() {
        AdLocalCache.vipDialogShowed = false
        // The VIP dialog has not been shown yet, so it sits between the two interstitials.
        assertEquals(listOf("insert", "vip", "insert", "complete"), runFlow(WorkFlows::startMainFlow))
    }

    @Test
    fun simpleMainFlowShowsTwoInterstitials() {
        assertEquals(listOf("insert", "insert", "complete"), runFlow(WorkFlows::startSimpleMainFlow))
    }

    @Test
    fun mainFlowAsksPrivacyWhenNotAgreedAndSkipsShownVipDialog() {
        AdLocalCache.vipDialogShowed = true
        AdLocalCache.isPrivacyAgree = false
        // Init waits for the agreement, so the interstitial nodes pass without an ad.
        idleUntil { AdSdk.adInitState.value == AdSdk.AdInitState.BlockedByPrivacyDialog }
        assertEquals(listOf("privacy", "agreed", "complete"), runFlow(WorkFlows::startMainFlow))
        // The callback's acceptance must have stored the agreement in AdLocalCache.
        assertEquals(true, AdLocalCache.isPrivacyAgree)
    }

    @Test
    fun flowWithNoQualifyingNodeCompletesAtOnce() {
        AdLocalCache.vipDialogShowed = true
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val callback = object : WorkFlows.MainFlowCallback {
            // Both handlers throw, so any dialog the flow asks for fails the test.
            override fun showPrivacyDialog(chain: PrivacyDialogBlockChain, strictMode: Boolean) = error("agreed already")
            override fun showVipDialog(chain: VipDialogBlockChain) = error("shown already")
        }
        var completed = 0
        // No looper idling follows start: with the agreement given and the VIP dialog already
        // shown, both nodes pass, and the completion lambda has run exactly once when start
        // returns.
        SequenceWorkFlow(listOf(PrivacyDialogNode(host, callback), VipDialogNode(host, callback))) { completed++ }.start()
        assertEquals(1, completed)
    }
}
