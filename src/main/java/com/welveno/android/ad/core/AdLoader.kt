/*
 * Suspending contract that loads one ad for an activity and reports success or error.
 */
package com.welveno.android.ad.core

import android.app.Activity
import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY)
interface AdLoader {
    suspend fun load(activity: Activity): AdLoadState
}
