/*
 * Per-activity record that counts resumes and sums the time between each resume and the following
 * pause, measured with elapsedRealtime.
 */
package com.bytedance.sdk.djx.proguard3.adtrack

import android.os.SystemClock
import com.bytedance.sdk.commonsdk.api.detector_api.AdActInfo

class AdActRecord(val adActInfo: AdActInfo) {
    private var resumeCount = 0
    private var totalDuration = 0L
    private var resumeStartMillis = 0L
    var isResumed = false
        private set

    fun markCreated() {
    }

    fun markDestroyed() {
    }

    fun markResumed() {
        resumeCount++
        resumeStartMillis = SystemClock.elapsedRealtime()
        isResumed = true
    }

    fun markPaused() {
        // Skips a pause that had no earlier resume, because resumeStartMillis stays zero until
        // markResumed runs.
        if (resumeStartMillis > 0) {
            totalDuration += SystemClock.elapsedRealtime() - resumeStartMillis
        }
        isResumed = false
    }

    fun isFirstResume(): Boolean {
        // True only while exactly one resume has happened; any later resume makes it false.
        return resumeCount == 1
    }

    fun getTotalDuration(): Long {
        return totalDuration
    }
}
