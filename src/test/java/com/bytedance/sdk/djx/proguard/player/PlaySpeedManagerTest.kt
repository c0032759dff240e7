/*
 * Runs PlaySpeedManager under Robolectric after the DJX SDK is initialised. It checks that the
 * global speed is clamped, saved, read back and announced on DJXBus. It also checks how episode
 * and drama speeds override the global speed, and how resetSpeed clears them.
 */
package com.bytedance.sdk.djx.proguard.player

import com.bytedance.sdk.djx.DJXPlaySpeedScope.DJX_VIDEO_SPEED_SCOPE_DRAMA
import com.bytedance.sdk.djx.DJXPlaySpeedScope.DJX_VIDEO_SPEED_SCOPE_EPISODE
import com.bytedance.sdk.djx.DJXSdk
import com.bytedance.sdk.djx.DJXSdkConfig
import com.bytedance.sdk.djx.model.ev.BEGlobalSpeedUpdate
import com.bytedance.sdk.djx.utils.bus.DJXBus
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PlaySpeedManagerTest {

    @Before
    fun setUp() {
        DJXSdk.init(RuntimeEnvironment.getApplication(), "djx_settings.json", DJXSdkConfig.Builder().build())
    }

    /** Forgets the global speed held in memory, so the next read goes to the saved value. */
    private fun forgetGlobalSpeed() {
        PlaySpeedManager::class.java.getDeclaredField("globalSpeed").apply { isAccessible = true }.setFloat(null, 0f)
    }

    @Test
    fun globalSpeedIsClampedSavedAndReadBack() {
        val sent = mutableListOf<Any>()
        DJXBus.getInstance().addListener { sent += it }
        // 4.5 is above the range, so once the in-memory value is cleared the saved value reads
        // back as the upper bound of 3.
        PlaySpeedManager.saveGlobalSpeed(4.5f)
        forgetGlobalSpeed()
        assertEquals(3f, PlaySpeedManager().loadGlobalSpeed())
        // -2 is below the range and ends up as an effective speed of 1.
        PlaySpeedManager.saveGlobalSpeed(-2f)
        forgetGlobalSpeed()
        assertEquals(1f, PlaySpeedManager().getEffectiveSpeed())
        // Each of the two saves posted one BEGlobalSpeedUpdate to the bus listener.
        assertEquals(2, sent.count { it is BEGlobalSpeedUpdate })
    }

    @Test
    fun dramaAndEpisodeScopes() {
        PlaySpeedManager.saveGlobalSpeed(1.5f)
        val manager = PlaySpeedManager()
        // An episode speed of 0 gives an effective speed of 1, not 0.
        manager.setSpeed(0f, DJX_VIDEO_SPEED_SCOPE_EPISODE)
        assertEquals(1f, manager.getEffectiveSpeed())
        // A drama speed of 9 is capped at 3 and overrides the global 1.5.
        manager.setSpeed(9f, DJX_VIDEO_SPEED_SCOPE_DRAMA)
        assertEquals(3f, manager.getEffectiveSpeed())
        // For episode 7 the first call returns the global 1.5 and the second returns the drama
        // speed of 3. Setting the episode speed to 2 afterwards changes the effective speed but
        // not this result.
        assertEquals(1.5f, manager.getSpeedForEpisode(7L))
        assertEquals(3f, manager.getSpeedForEpisode(7L))
        manager.setSpeed(2f, DJX_VIDEO_SPEED_SCOPE_EPISODE)
        assertEquals(2f, manager.getEffectiveSpeed())
        assertEquals(3f, manager.getSpeedForEpisode(7L))
        // After the reset, only the saved global speed of 1.5 is left.
        manager.resetSpeed()
        assertEquals(1.5f, manager.getEffectiveSpeed())
    }
}
