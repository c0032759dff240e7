/*
 * Logs that a host activity was released and drops that activity's entry from the shared
 * auto-release map.
 */
package com.welveno.android.ad.core

import android.app.Activity
import com.welveno.android.ad.utils.AdLog

internal val AdAutoReleaseCallback: (Activity) -> Unit = { host: Activity ->
    AdLog.d(
        "CJAdSdk.AdAutoRelease",
        "${host.javaClass.name} onRelease called, remove from autoReleaseMap"
    )
    AdLoaders.autoReleaseMap.remove(host)
}
