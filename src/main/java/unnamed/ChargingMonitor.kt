/*
 * Registering a null receiver for ACTION_BATTERY_CHANGED returns the last sticky battery intent
 * without subscribing, so each getState call is a one-off read that keeps no state.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager

/**
 * Reads the charging state from the sticky battery broadcast.
 */
object ChargingMonitor {

    class ChargingState(private val charging: Boolean, private val type: Int) {
        fun isCharging(): Boolean = charging

        /**
         * BatteryManager's plug type: 0 none, 1 AC, 2 USB, 4 wireless.
         */
        fun chargingType(): Int = type
    }

    fun getState(context: Context): ChargingState {
        val intent = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        val status = intent?.getIntExtra(BatteryManager.EXTRA_STATUS, -1) ?: -1
        val plugged = intent?.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) ?: 0
        // A full battery counts as charging. With no intent the status is -1 and the plug type is
        // 0, so the result is not charging, with type 0.
        val charging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL
        return ChargingState(charging, plugged)
    }
}
