/*
 * Shows the current businessId as a small floating label at the top end of each activity's content
 * frame, driven by activity lifecycle callbacks. On every resume it attaches the label from the
 * cached id. If the id is still empty when an activity is created, a coroutine on AdSdk.appScope
 * collects businessIdFlow and attaches the label once an id arrives. The jobs map ties each
 * collection to its activity so that onActivityDestroyed can cancel it. A view already carrying
 * the label id stops a second one from being added unless forceAdd is set.
 */
package com.welveno.android.ad.core

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.welveno.android.ad.repository.localcache.AdConfigCache
import com.welveno.android.ad.utils.AdLog
import com.welveno.android.ad.utils.DisplayHelper
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * Description: 显示Bid信息的Activity管理器
 */
class BidFloatManager : Application.ActivityLifecycleCallbacks {

    /**
     * Filled only for activities created while businessId was empty, and emptied by
     * onActivityDestroyed.
     */
    private val jobs = HashMap<Activity, Job>()

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        val businessId = AdConfigCache.businessId
        if (businessId.isEmpty()) {
            AdLog.d("CJAdSdk", "businessId is empty , start to observe flow.")
            // collectLatest drops an attach still in progress when a newer id arrives; empty ids
            // are skipped, and if a label already exists a later id does not change its text.
            jobs[activity] = AdSdk.appScope.launch {
                AdConfigCache.businessIdFlow.collectLatest {
                    attachBidView(activity, it)
                }
            }
        }
    }

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {
        // Runs on each resume; looking for an existing label keeps repeated resumes from stacking
        // views.
        attachBidView(activity, AdConfigCache.businessId)
    }

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    /**
     * Stops the businessId collection that onActivityCreated started for this activity.
     */
    override fun onActivityDestroyed(activity: Activity) {
        val job = jobs.remove(activity)
        if (job != null) {
            AdLog.d("CJAdSdk", "cancel businessId collect.")
            job.cancel()
        }
    }

    companion object {
        internal fun attachBidView(activity: Activity, businessId: String, forceAdd: Boolean = false) {
            if (businessId.isEmpty()) {
                return
            }
            val rootView = activity.window.decorView.findViewById<FrameLayout>(android.R.id.content)
            val bidFloatView = rootView.findViewById<View>(R.id.id_bid_float_view)
            // With forceAdd, a further label is added beside any existing one, and removeBidView
            // removes only the first one it finds.
            if (bidFloatView == null || forceAdd) {
                // Inflated with no parent, so the view's placement comes only from lp below.
                val newView = LayoutInflater.from(activity).inflate(R.layout.layout_bid, null)
                // This TextView has the same id that is searched for above, which is how a later
                // call sees the label as already present.
                val tevBid = newView.findViewById<TextView>(R.id.id_bid_float_view)
                tevBid.text = businessId
                val lp = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )
                lp.gravity = Gravity.END
                val statusBarHeight = DisplayHelper.getStatusBarHeight(activity)
                // Falls back to 30dp when the status bar height reads zero or negative; for
                // example, a 72px status bar gives a 72px top margin.
                val topMargin = when {
                    statusBarHeight <= 0 -> DisplayHelper.dpToPx(30)
                    else -> statusBarHeight
                }
                val rightMargin = DisplayHelper.dpToPx(10)
                // The left and bottom margins keep their default of zero.
                lp.setMargins(lp.leftMargin, topMargin, rightMargin, lp.bottomMargin)
                rootView.addView(newView, lp)
            }
        }

        internal fun removeBidView(activity: Activity) {
            val rootView = activity.window.decorView.findViewById<FrameLayout>(android.R.id.content)
            // Returns quietly when no label is attached.
            val bid = rootView.findViewById<TextView>(R.id.id_bid_float_view) ?: return
            rootView.removeView(bid)
        }
    }
}
