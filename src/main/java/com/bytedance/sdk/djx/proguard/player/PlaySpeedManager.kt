/*
 * Picks a playback speed from episode, drama and global scopes. The global value lives in the
 * companion, so all instances share it; it is read lazily from storage with a default of 1, and
 * saving it persists it, posts a bus event and reports it.
 */
package com.bytedance.sdk.djx.proguard.player

import com.bytedance.sdk.djx.DJXPlaySpeedScope
import com.bytedance.sdk.djx.core.business.budrama.DramaSpeedReporter
import com.bytedance.sdk.djx.model.ev.BEGlobalSpeedUpdate
import com.bytedance.sdk.djx.utils.SP
import com.bytedance.sdk.djx.utils.bus.DJXBus

class PlaySpeedManager {

    /**
     * Zero in these fields means no speed has been set for that scope.
     */
    private var dramaSpeed = 0f
    private var episodeSpeed = 0f
    private var cachedEpisodeId = 0L

    fun getEffectiveSpeed(): Float {
        return if (episodeSpeed == 0f) loadGlobalSpeed() else episodeSpeed
    }

    fun loadGlobalSpeed(): Float {
        // Zero marks the global speed as not yet read, so storage is read only until a nonzero
        // value is held.
        if (globalSpeed == 0f) {
            globalSpeed = SP.ttPlayerGlobalSpeed().getFloat("djxsdk_tt_player_global_speed", 1f)
        }
        return globalSpeed
    }

    fun getSpeedForEpisode(episodeId: Long): Float {
        // The drama speed applies only if it is set and the previous call used the same episode
        // id; e.g. ids 7 then 7 give dramaSpeed, but 7 then 8 give the global speed and remember
        // 8.
        if (dramaSpeed == 0f || cachedEpisodeId != episodeId) {
            cachedEpisodeId = episodeId
            return loadGlobalSpeed()
        }
        return dramaSpeed
    }

    fun setSpeed(speed: Float, scope: DJXPlaySpeedScope) {
        // Clamping example: -1 becomes 1, 4.5 becomes 3, and 2.0 stays 2.0.
        val clamped = when {
            speed <= 0f -> 1f
            speed > 3f -> 3f
            else -> speed
        }
        when (scope) {
            // Drama scope also overrides the episode speed, episode scope leaves the drama speed
            // alone, and other scopes change nothing.
            DJXPlaySpeedScope.DJX_VIDEO_SPEED_SCOPE_DRAMA -> {
                dramaSpeed = clamped
                episodeSpeed = clamped
            }

            DJXPlaySpeedScope.DJX_VIDEO_SPEED_SCOPE_EPISODE -> {
                episodeSpeed = clamped
            }

            else -> {}
        }
    }

    fun resetSpeed() {
        dramaSpeed = globalSpeed
        episodeSpeed = globalSpeed
    }

    companion object {
        private var globalSpeed = 0f

        @JvmStatic
        fun saveGlobalSpeed(speed: Float) {
            globalSpeed = speed
            if (speed <= 0) {
                globalSpeed = 1F
            } else if (speed > 3) {
                globalSpeed = 3F
            }
            SP.ttPlayerGlobalSpeed().put("djxsdk_tt_player_global_speed", globalSpeed)
            DJXBus.getInstance().sendEvent(BEGlobalSpeedUpdate.build())
            DramaSpeedReporter().reportSpeed(globalSpeed)
        }
    }

}
