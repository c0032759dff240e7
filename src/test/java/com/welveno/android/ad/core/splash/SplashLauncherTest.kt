/*
 * Drives the splash screens: AdSplashActivity for a cold start, and HotSplashAdLauncherActivity,
 * which starts when the app comes back to the foreground. setUp runs init and resets the splash
 * manager to Idle. The tests then wait on the init state, on the splash container's children, or
 * on the manager's private state flow, which splashState reads by reflection. Advancing the main
 * looper by six seconds lets a shown splash run out and finish its activity, and the state is then
 * Closed.
 */
package com.welveno.android.ad.core.splash

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ProcessLifecycleOwner
import com.example.flutter_gromore_new.page.splash.AdSplashActivity
import com.welveno.android.ad.core.AdSdk
import com.welveno.android.ad.core.R
import com.welveno.android.ad.repository.localcache.AdConfigCache
import com.welveno.android.ad.repository.localcache.AdLocalCache
import com.welveno.android.ad.repository.localcache.AdLoopPlayCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.AdTestSupport
import testsupport.AdTestSupport.idleUntil
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashLauncherTest {

    @Before
    fun setUp() {
        AdTestSupport.initAdSdk()
        AdSdk.splashAdManager.updateSplashAdState(SplashAdState.Idle)
    }

    /**
     * The first child of the content root is the container the splash ad is drawn into; zero
     * children means nothing is shown.
     */
    private fun container(activity: Activity) =
        (activity.findViewById<ViewGroup>(android.R.id.content)).getChildAt(0) as ViewGroup

    @Test
    fun coldSplashLeavesForTheHomeWithoutAgreementAndShowsTheAdOnceAgreed() {
        AdLocalCache.isPrivacyAgree = false
        idleUntil { AdSdk.adInitState.value == AdSdk.AdInitState.BlockedByPrivacyDialog }
        // AdSplashActivity has no privacy dialog of its own: it leaves for the home, where Dart asks.
        val waiting = Robolectric.buildActivity(AdSplashActivity::class.java).setup()
        // Without the agreement the splash must finish on its own and must not set the agreement.
        idleUntil { waiting.get().isFinishing }
        assertFalse(AdLocalCache.isPrivacyAgree)

        // Dart's agreement ("receive-splash-privacy") lets init go on; the next splash shows the ad.
        AdLocalCache.isPrivacyAgree = true
        idleUntil { AdSdk.adInitState.value == AdSdk.AdInitState.Success }
        val controller = Robolectric.buildActivity(AdSplashActivity::class.java).setup()
        val activity = controller.get()
        idleUntil { container(activity).childCount > 0 }
        assertFalse(activity.isFinishing)
        // Before these six seconds of looper time the activity stays open; after them the ad has
        // ended and the activity is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertTrue(activity.isFinishing)
        assertEquals(SplashAdState.Closed, splashState())
        // The first splash is destroyed only now, so it stays alive through the second run.
        waiting.pause().stop().destroy()
        controller.pause().stop().destroy()
    }

    @Test
    fun blackDeviceShowsLocalSplashThatSkipLeaves() {
        // The loop pattern is saved so the finally block can restore it for other tests.
        val loopPlay = AdLoopPlayCache.splashLoopPlay
        AdConfigCache.isBlack = true
        AdLoopPlayCache.splashLoopPlay = "1"
        try {
            val controller = Robolectric.buildActivity(AdSplashActivity::class.java).setup()
            val activity = controller.get()
            idleUntil { activity.findViewById<View>(R.id.tv_skip) != null }
            assertFalse(activity.isFinishing)
            activity.findViewById<View>(R.id.tv_skip).performClick()
            // Skip finishes the activity at once and leaves the ad container empty.
            assertTrue(activity.isFinishing)
            assertEquals(0, container(activity).childCount)
            controller.pause().stop().destroy()
        } finally {
            AdConfigCache.isBlack = false
            AdLoopPlayCache.splashLoopPlay = loopPlay
        }
    }

    @Test
    fun hotSplashStartsWhenAppComesBackToForeground() {
        val app = RuntimeEnvironment.getApplication()
        // Android's part: the process lifecycle follows this test's Application.
        val owner = ProcessLifecycleOwner.get()
        // Resets ProcessLifecycleOwner's private counters and sent flags by reflection so it
        // starts as if no activity had started, then init$lifecycle_process_release attaches it to
        // this Application.
        mapOf("startedCounter" to 0, "resumedCounter" to 0, "pauseSent" to true, "stopSent" to true).forEach { (f, v) ->
            ProcessLifecycleOwner::class.java.getDeclaredField(f).apply { isAccessible = true }.set(owner, v)
        }
        ProcessLifecycleOwner::class.java.getMethod("init\$lifecycle_process_release", android.content.Context::class.java)
            .invoke(null, app)
        AdLocalCache.splashAdShowTime = 0
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        val home = controller.get()
        shadowOf(Looper.getMainLooper()).idle()
        // Closing the manager and clearing started intents drops whatever the first start
        // triggered, so later checks see only the return to the foreground.
        AdSdk.splashAdManager.close()
        shadowOf(home).clearNextStartedActivities()

        // Back within the re-splash time limit after a shown splash: no hot splash.
        AdLocalCache.splashAdShowTime = System.currentTimeMillis()
        controller.pause().stop()
        // ProcessLifecycleOwner sends its pause and stop events after a short delay, so one second
        // of looper time lets the process reach the background.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        controller.restart().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(home).nextStartedActivity)

        // With the show time cleared the time limit no longer applies, so coming back starts the
        // hot splash in a new task.
        AdLocalCache.splashAdShowTime = 0
        controller.pause().stop()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        controller.restart().resume()
        shadowOf(Looper.getMainLooper()).idle()
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(HotSplashAdLauncherActivity::class.java.name, intent.component?.className)
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)

        // The captured intent is used to build the hot splash activity by hand, because the shadow
        // only records started intents.
        val hot = Robolectric.buildActivity(HotSplashAdLauncherActivity::class.java, intent).setup().get()
        idleUntil { splashState() == SplashAdState.Shown }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertTrue(hot.isFinishing)
        assertEquals(SplashAdState.Closed, splashState())
    }

    private fun splashState(): SplashAdState {
        val field = SplashAdManager::class.java.getDeclaredField("_splashAdStateFlow").apply { isAccessible = true }
        return (field.get(AdSdk.splashAdManager) as kotlinx.coroutines.flow.MutableStateFlow<*>).value as SplashAdState
    }
}
