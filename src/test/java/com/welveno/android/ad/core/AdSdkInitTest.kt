/*
 * Checks ad SDK start-up under Robolectric. AdTestSupport.initAdSdk runs init to Success, and the
 * tests then read the init state, the ad SDK's ready flag and AdSdk.showAd. runInitAgain resets
 * the state to Idle and withdraws and gives the agreement again, so init reruns against cache
 * flags the test has just changed. Each test puts back every shared cache field or reflected flag
 * it changed in a finally block, because these values outlive a single test.
 */
package com.welveno.android.ad.core

import adbackend.AdBackend
import android.os.Looper
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.welveno.android.ad.repository.localcache.AdConfigCache
import com.welveno.android.ad.repository.localcache.AdLocalCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.AdTestSupport

@RunWith(RobolectricTestRunner::class)
class AdSdkInitTest {

    @Test
    fun initWaitsForThePrivacyAgreementThenStartsTheAdSdk() {
        assertEquals(AdSdk.AdInitState.Success, AdTestSupport.initAdSdk())
        // The backend's config asks for compliance, so init waited for the agreement.
        assertEquals(AdSdk.AdInitState.BlockedByPrivacyDialog, AdTestSupport.stateBeforeAgreement)
        assertTrue(TTAdSdk.isSdkReady())
        assertTrue(AdSdk.isSdkInit())
        assertTrue(AdSdk.showAd())
    }

    @Test
    fun deviceOaidIsReportedAtLaunchAndTheBackendsBlackListTurnsTheDeviceBlack() {
        AdTestSupport.initAdSdk()
        val oaid = "black-oaid-0001"
        // A report matches only when both its path and its oaid form field agree; the check scans
        // a fresh list made by toList.
        val reported = { path: String -> AdBackend.reports.toList().any { (p, form) -> p == path && form["oaid"] == oaid } }
        // The device's identifier service answers this OAID; Umeng finds none here.
        System.setProperty("device.oaid", oaid)
        try {
            runInitAgain()
            // The wait needs all three things: the black flag from the backend, and both reports
            // carrying this oaid.
            AdTestSupport.idleUntil { AdConfigCache.isBlack && reported("v3/report/launch") && reported("ad/saveDeviceInfo") }
            assertEquals(oaid, AdLocalCache.oaid)
            assertFalse(AdSdk.showAd())
        } finally {
            // Clearing oaid and isBlack here keeps later tests from starting on a blacklisted
            // device.
            System.clearProperty("device.oaid")
            AdLocalCache.oaid = ""
            AdConfigCache.isBlack = false
        }
    }

    @Test
    fun blackListedDeviceWithoutCompliantAdInitSucceedsWithoutTheAdSdk() {
        AdTestSupport.initAdSdk()
        // Reflection on TTAdSdk's private ready field lets the test present an SDK that never
        // started; the finally block sets it back to true for the other tests.
        val ready = TTAdSdk::class.java.getDeclaredField("ready").apply { isAccessible = true }
        try {
            ready.setBoolean(null, false)
            AdConfigCache.isBlack = true
            AdConfigCache.compliantAdInit = false
            runInitAgain()
            AdTestSupport.idleUntil { AdSdk.adInitState.value == AdSdk.AdInitState.Success }
            // Idling the main looper after Success lets posted main-thread work finish, so the
            // asserts see the settled state.
            shadowOf(Looper.getMainLooper()).idle()
            // Init reports Success and isSdkInit is true even though the ad SDK stayed unready,
            // and showAd refuses on the black device.
            assertFalse(TTAdSdk.isSdkReady())
            assertTrue(AdSdk.isSdkInit())
            assertFalse(AdSdk.showAd())
        } finally {
            AdConfigCache.isBlack = false
            AdConfigCache.compliantAdInit = true
            ready.setBoolean(null, true)
        }
    }

    /** Withdrawing and giving the agreement again runs init once more. */
    private fun runInitAgain() {
        AdSdk.adInitState.value = AdSdk.AdInitState.Idle
        AdLocalCache.isPrivacyAgree = false
        // Waiting for BlockedByPrivacyDialog before agreeing makes sure init has reached its wait,
        // so setting isPrivacyAgree to true resumes it instead of racing the reset.
        AdTestSupport.idleUntil { AdSdk.adInitState.value == AdSdk.AdInitState.BlockedByPrivacyDialog }
        AdLocalCache.isPrivacyAgree = true
    }
}
