/*
 * Exercises the plugin's drama platform views under Robolectric. Each view is created through the
 * engine as Dart would create it, placed in a FragmentActivity's layout, and then driven over its
 * own method channel, whose name ends with the view id. setUp records every
 * onDPVideoStatus2Flutter message together with its channel, so a test can read the play states of
 * one view alone. initVideo must succeed in setUp before any view is created. Every call idles the
 * main looper, so replies, fragment transactions and posted work have run before the assertions.
 */
package com.example.flutter_gromore_new

import android.os.Looper
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.example.flutter_gromore_new.page.splash.DrawVideoFullScreenActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngine.DartReply
import io.flutter.plugin.common.MethodCall
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.GromoreAdPlugin
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DramaViewsTest {
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val engine = FlutterEngine(activity)
    /**
     * Holds ordered (channel, status) pairs for all views, in the order the plugin sent them to
     * Dart.
     */
    private val statuses = mutableListOf<Pair<String, Any?>>()

    @Before
    fun setUp() {
        // Installed before the plugin is added, so status messages sent from the first call onward
        // are recorded.
        engine.onDartMessage = { channel, message ->
            val call = message as MethodCall
            if (call.method == "onDPVideoStatus2Flutter") statuses += channel to (call.arguments as Map<*, *>)["status"]
        }
        engine.addPlugin(FlutterGromoreNewPlugin())
        engine.attachToActivity(activity)
        assertEquals(DartReply.Success(true), call("flutter_gromore_new", "initVideo", mapOf("jsonName" to "djx_settings.json")))
    }

    /**
     * idleFor moves the clock on by millis and runs every task due by then; with 0 it runs only
     * the tasks already due.
     */
    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    private fun call(channel: String, method: String, args: Any? = null): DartReply? {
        var reply: DartReply? = null
        engine.invokeMethod(channel, method, args) { reply = it }
        idle()
        return reply
    }

    /** Creates a view as Dart does and places it in the activity's layout, as Flutter does. */
    private fun create(type: String, id: Int, params: Map<String, Any>): View {
        val view = engine.createPlatformView(type, id, params).getView()
        // A view that already has a parent stays where it is; any other view fills the content
        // view so the fragments inside it can attach.
        if (view.parent == null) activity.addContentView(view, LayoutParams(-1, -1))
        idle()
        return view
    }

    /**
     * Keeps only the statuses of one view's channel, in the order they were sent.
     */
    private fun statuses(channel: String) = statuses.filter { it.first == channel }.map { it.second }

    @Test
    fun dramaPlayViewPlaysEpisodesAndAnswersItsChannel() {
        create(GromoreAdPlugin.DRAMA_PLAY_VIEW_TYPE, 7, mapOf("id" to 3, "current" to 2))
        val channel = "plugins.com.sq.flutter/drama_play_view_7"
        assertEquals(DartReply.Success(true), call(channel, "onPause"))
        assertEquals(DartReply.Success(true), call(channel, "onResume"))
        // Episode 35 is past the 20 free ones: the unlock rule opens 35 and 36.
        assertEquals(DartReply.Success(true), call(channel, "setCurrentDramaIndex2App", mapOf("index" to 35)))
        assertEquals(DartReply.Success(35), call(channel, "getCurrentDramaIndex2App"))
        // A minute of clock lets episode 35 play to its end, after which the view moves on to 36
        // by itself.
        idle(60_000)
        assertEquals(DartReply.Success(36), call(channel, "getCurrentDramaIndex2App"))
        assertEquals(DartReply.Success(true), call(channel, "unLockedDrama2App"))
        // The recorded states are: play for the opening episode, pause and continue from onPause
        // and onResume, play and complete for episode 35 and again for 36, and then over.
        idle(60_000)
        assertEquals(listOf("play", "pause", "continue", "play", "complete", "play", "complete", "over"), statuses(channel))
        // A method the channel does not know answers NotImplemented rather than an error.
        assertEquals(DartReply.NotImplemented, call(channel, "unknown"))
        engine.disposePlatformView(7)
    }

    @Test
    fun drawFullViewPlaysOnlyWhileDartShowsIt() {
        create(GromoreAdPlugin.DRAW_FULL_VIEW_TYPE, 8, mapOf("titleTopMargin" to 12.7))
        val channel = "plugins.com.sq.flutter/draw_full_view_8"
        // The draw view sends no status until Dart calls onResume.
        assertTrue(statuses(channel).isEmpty())
        assertEquals(DartReply.Success(true), call(channel, "onResume"))
        assertEquals(DartReply.Success(true), call(channel, "onPause"))
        idle(60_000)
        // A minute spent paused sends nothing, and the next onResume gives continue rather than a
        // fresh play.
        call(channel, "onResume")
        assertEquals(listOf("play", "pause", "continue"), statuses(channel))
        // Disposed while the activity lives: its fragment and channel handler go.
        engine.disposePlatformView(8)
        idle()
        assertNull(activity.supportFragmentManager.findFragmentById(R.id.w7))
        // Once the view is disposed, its channel no longer handles calls.
        assertEquals(DartReply.NotImplemented, call(channel, "onResume"))
    }

    @Test
    fun dramaHomeViewListsTheCatalogAndOpensAPickedDrama() {
        create(GromoreAdPlugin.DRAMA_HOME_VIEW_TYPE, 9, mapOf("freeSet" to 1, "lockSet" to 2))
        // The home view answers on the draw_full_view channel with its own id rather than on a
        // channel of its own.
        assertEquals(DartReply.Success(true), call("plugins.com.sq.flutter/draw_full_view_9", "onResume"))
        val home = activity.supportFragmentManager.findFragmentById(R.id.x7)!!
        // findViewsWithText collects every view whose text contains the title; single() fails the
        // test if there are none or several.
        val items = ArrayList<View>().also { home.requireView().findViewsWithText(it, "战神归来", View.FIND_VIEWS_WITH_TEXT) }
        items.single().performClick()
        idle()
        // The click opens the player as the home fragment's only child fragment; its TextView text
        // is pinned exactly by the assertion below.
        val player = home.childFragmentManager.fragments.single().requireView() as TextView
        assertEquals("战神归来  第1集 / 共40集", player.text.toString())
    }

    @Test
    fun drawVideoFullScreenActivityOpensWithItsDrawFragment() {
        val screen = Robolectric.buildActivity(DrawVideoFullScreenActivity::class.java).setup().get()
        // Idling lets the fragment transaction that the activity queues on setup run before the
        // lookup.
        idle()
        val fragment = screen.supportFragmentManager.findFragmentById(R.id.W6)!!
        // Only the start of the text is checked, because only the title at its head is fixed.
        assertTrue((fragment.requireView() as TextView).text.startsWith("归来的千金"))
    }
}
