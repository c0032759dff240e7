/*
 * Checks the floating label that shows the business id over each activity's content view. There is
 * no label while AdConfigCache.businessId is empty, one label after it is set, and a label in
 * activities that resume or start later. setUp blanks the id the backend gave during init and
 * tearDown puts it back, so each test controls when the id arrives.
 */
package com.welveno.android.ad.core

import android.app.Activity
import android.view.ViewGroup
import android.widget.TextView
import com.welveno.android.ad.repository.localcache.AdConfigCache
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testsupport.AdTestSupport
import testsupport.AdTestSupport.idleUntil

@RunWith(RobolectricTestRunner::class)
class BidLabelTest {

    private var backendBusinessId = ""

    @Before
    fun setUp() {
        AdTestSupport.initAdSdk()
        backendBusinessId = AdConfigCache.businessId
        AdConfigCache.businessId = ""
    }

    @After
    fun tearDown() {
        AdConfigCache.businessId = backendBusinessId
    }

    /**
     * Collects the direct children of the content root that carry the bid label id; a count above
     * one would mean the label was added twice.
     */
    private fun labels(activity: Activity): List<TextView> {
        val root = activity.findViewById<ViewGroup>(android.R.id.content)
        return (0 until root.childCount).map { root.getChildAt(it) }
            .filter { it.id == R.id.id_bid_float_view }.map { it as TextView }
    }

    @Test
    fun businessIdLabelAppearsOnceItArrivesAndOncePerResumedActivity() {
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        val activity = controller.get()
        assertEquals(0, labels(activity).size)

        AdConfigCache.businessId = "B-1001"
        idleUntil { labels(activity).isNotEmpty() }
        // Pausing and resuming must not add a second label, which the one-item list below checks.
        controller.pause().resume()
        assertEquals(listOf("B-1001"), labels(activity).map { it.text.toString() })

        val other = Robolectric.buildActivity(Activity::class.java).setup().get()
        assertEquals(listOf("B-1001"), labels(other).map { it.text.toString() })
    }

    @Test
    fun activityWaitingForTheBusinessIdGetsItsLabelAfterAnotherIsDestroyed() {
        val first = Robolectric.buildActivity(Activity::class.java).setup()
        val second = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Destroying the first activity must not stop the id from reaching the second, which was
        // already waiting for it.
        first.pause().stop().destroy()
        AdConfigCache.businessId = "B-1002"
        idleUntil { labels(second).isNotEmpty() }
    }
}
