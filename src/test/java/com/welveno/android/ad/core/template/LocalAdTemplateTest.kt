/*
 * Checks the local feed and insert ad templates and the web page they open. Each template inflates
 * its layout with createView and fills it from a bean in bindTemplate. A click on button_link then
 * goes through a jump whose type and url decide what starts, and the tests read the shared
 * activity's started intents from its shadow. The last test calls AdWebViewActivity's
 * WebViewClient directly.
 */
package com.welveno.android.ad.core.template

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import com.welveno.android.ad.activity.AdWebViewActivity
import com.welveno.android.ad.core.R
import com.welveno.android.ad.repository.model.FeedBean
import com.welveno.android.ad.repository.model.InsertBean
import com.welveno.android.ad.utils.JumpHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LocalAdTemplateTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Builds a FeedBean with fixed text and colours; only the jump type, the jump url and the
     * platform vary, and these are what the click and the logo depend on.
     */
    private fun feed(jumpType: String?, jumpUrl: String?, platform: String?) = FeedBean(
        "owner", "intro", null, null, "Open", "#FFFFFF", "#2E8B57", "#1B5E3A", jumpType, jumpUrl, platform
    )

    @Test
    fun buttonWithJumpTypeOneOpensWebPageOnItsUrl() {
        val template = LocalFeedAdTemplate()
        val view = template.createView(LayoutInflater.from(activity), R.layout.layout_feed_template)
        template.bindTemplate(activity, feed("1", "http://127.0.0.1:1/page/feed-1", "1"))
        // Platform 1 makes the network logo visible.
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.adn_logo).visibility)

        view.findViewById<View>(R.id.button_link).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(AdWebViewActivity::class.java.name, intent.component?.className)

        // The captured intent is copied and started by hand, so the page loads the url it carried.
        val page = Robolectric.buildActivity(AdWebViewActivity::class.java, Intent(intent)).setup().get()
        val webView = page.findViewById<WebView>(R.id.fixedWebView)
        assertEquals("http://127.0.0.1:1/page/feed-1", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun buttonWithoutUrlOrUnknownPlatformDoesNothing() {
        val template = LocalInsertAdTemplate()
        val view = template.createView(LayoutInflater.from(activity), R.layout.layout_insert_template)
        template.bindTemplate(
            activity,
            InsertBean("t", "i", null, null, null, false, "Open", null, null, null, "1", "", "9")
        )
        view.findViewById<View>(R.id.button_link).performClick()
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals(View.GONE, view.findViewById<View>(R.id.adn_logo).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.image_ad_logo).visibility)
    }

    @Test
    fun webPageFollowsOrdinaryLinksAndStaysWhenNoAppOpensPaymentOrQuickApp() {
        // checkActivities(true) makes an activity start with no matching app fail, which models a
        // phone without the payment or quick app.
        shadowOf(activity.application).checkActivities(true)
        val page = Robolectric.buildActivity(AdWebViewActivity::class.java, Intent().putExtra("url", "https://127.0.0.1:1/page")).setup().get()
        val webView = page.findViewById<WebView>(R.id.fixedWebView)
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.settings.mixedContentMode)
        val client = shadowOf(webView).webViewClient
        // Ordinary https links stay in the WebView (false); the payment scheme is taken over
        // (true), and with no app to open it the page stays open.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://127.0.0.1:1/next"))
        assertTrue(client.shouldOverrideUrlLoading(webView, "weixin://wap/pay?prepayid=1"))
        assertFalse(page.isFinishing)
        // Jump type 3 with a package name finds no app and starts nothing.
        JumpHelper.jump(activity, "3", "com.example.quick")
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
