/*
 * Tracks ads by request id for a single host activity and frees them through app-wide lifecycle
 * callbacks. The instance registers itself on construction, so the caller does not need a separate
 * start call. Events from other activities are ignored. On a release trigger, release detaches
 * each ad view, destroys the ad, empties the cache, unregisters the callbacks and finally passes
 * the host to onRelease.
 */
package com.welveno.android.ad.core

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.view.View
import com.welveno.android.ad.utils.AdLog
import com.welveno.android.ad.utils.DisplayHelper

/**
 * Holds the ads of one host activity and destroys them all once that host starts or saves state
 * while AdSdk.isVip is true, or is destroyed.
 */
internal class AdAutoRelease(
    private val host: Activity,
    private val onRelease: (host:Activity) -> Unit
) : Application.ActivityLifecycleCallbacks {
    /**
     * Keyed by requestId, so adding an ad whose id is already present replaces the earlier one
     * without destroying it.
     */
    private val adCache: HashMap<String, Ad> = HashMap()

    init {
        // The application reports every activity to these callbacks, which is why each handler
        // compares the activity against host.
        host.application.registerActivityLifecycleCallbacks(this)
    }

    fun addAd(ad: Ad) {
        AdLog.d(TAG, "add ad ${ad.requestId} to adCache , host ${host.javaClass.name}")
        adCache[ad.requestId] = ad
    }

    fun removeAd(ad: Ad) {
        AdLog.d(TAG, "remove ad ${ad.requestId} , host ${host.javaClass.name}")
        adCache.remove(ad.requestId)
    }

    private fun willReleaseAd(activity: Activity): Boolean {
        // For non-VIP users a start or saved state releases nothing; ads stay cached.
        return activity == host && AdSdk.isVip
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
        if (willReleaseAd(activity)) {
            AdLog.d(TAG, "${activity.javaClass.name} onActivityStarted called, start to release ad.")
            release()
        }
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        if (willReleaseAd(activity)) {
            AdLog.d(TAG, "${activity.javaClass.name} onActivitySaveInstanceState called, start to release ad.")
            release()
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        // A destroyed host releases its ads whether or not the user is VIP.
        if (activity == host) {
            AdLog.d(TAG, "${activity.javaClass.name} onActivityDestroyed called, start to release ad.")
            release()
        }
    }

    /**
     * Each view is detached from its parent before its ad is destroyed. After release runs,
     * callbacks stop arriving, so ads added later are freed only by a direct call to release.
     */
    fun release() {
        for (ad in adCache.values) {
            val adView: View? = ad.adView
            if (adView != null) {
                DisplayHelper.removeFromParent(adView)
            }
            AdLog.d(TAG, "release ad ${ad.requestId} , host ${host.javaClass.name}")
            ad.destroy()
        }
        // The cache is cleared once after the loop, because removing entries while iterating over
        // values would throw ConcurrentModificationException.
        adCache.clear()
        AdLog.d(TAG, "all ad released, unregisterActivityLifecycleCallbacks.")
        host.application.unregisterActivityLifecycleCallbacks(this)
        // The callback runs last, after the cache is empty and the lifecycle callbacks have been
        // removed.
        onRelease.invoke(host)
    }

    companion object {
        private const val TAG = "CJAdSdk.AdAutoRelease"
    }
}
