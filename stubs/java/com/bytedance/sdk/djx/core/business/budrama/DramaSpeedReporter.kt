// Stand-in for the short-drama SDK: reports a chosen play speed. The report server cannot be had
// here, so the report goes to the log.
package com.bytedance.sdk.djx.core.business.budrama

import android.util.Log

class DramaSpeedReporter {
    fun reportSpeed(speed: Float) {
        Log.d("DJXSdk", "play speed report: $speed")
    }
}
