/*
 * Each check reads one device fact on demand and keeps no state: root signs, the ADB setting, SIM
 * presence, an active VPN and a JVM HTTP proxy.
 */
package unnamed

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import java.io.File
import java.net.NetworkInterface

/**
 * Device facts the ad backend uses to judge a device.
 */
object DeviceSecurityChecker {

    private val suPaths = listOf(
        "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su", "/vendor/bin/su",
        "/su/bin/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su"
    )

    /**
     * Returns true if the build tags contain test-keys or any listed su file exists; null tags
     * count as no match.
     */
    fun isRooted(): Boolean =
        Build.TAGS?.contains("test-keys") == true || suPaths.any { File(it).exists() }

    fun isAdbEnabled(context: Context): Boolean =
        Settings.Global.getInt(context.contentResolver, Settings.Global.ADB_ENABLED, 0) == 1

    fun hasSimCard(context: Context): Boolean {
        val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
            ?: return false
        val state = telephony.simState
        // Any state other than absent or unknown counts as a SIM present, a locked SIM for
        // example. No telephony service gives false.
        return state != TelephonyManager.SIM_STATE_ABSENT && state != TelephonyManager.SIM_STATE_UNKNOWN
    }

    fun hasVpn(context: Context): Boolean {
        // From API 23 only the active network's VPN transport decides. Older versions look for an
        // interface that is up and whose name starts with tun or ppp.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val connectivity =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            val capabilities = connectivity?.getNetworkCapabilities(connectivity.activeNetwork)
            return capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true
        }
        return NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
            .any { it.isUp && (it.name.startsWith("tun") || it.name.startsWith("ppp")) }
    }

    @Suppress("UNUSED_PARAMETER")
    fun hasProxy(context: Context): Boolean {
        val host = System.getProperty("http.proxyHost")
        val port = System.getProperty("http.proxyPort")?.toIntOrNull() ?: -1
        return !host.isNullOrEmpty() && port != -1
    }
}
