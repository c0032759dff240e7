/*
 * Drives the plugin's drama catalog requests over the "flutter_gromore_new" method channel under
 * Robolectric and checks their reply codes and JSON data. Each test builds its own engine with the
 * plugin attached to a host activity. The call helper idles the main looper so the reply has
 * arrived before it is read. The first test checks that every catalog request answers "-1" until
 * initVideo succeeds with a settings name, then checks paging, category order and the "-4"
 * answers. The other tests cover search and a host that is not a FragmentActivity.
 */
package com.example.flutter_gromore_new

import android.app.Activity
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.bytedance.sdk.djx.model.DJXDrama
import com.google.gson.Gson
import io.flutter.embedding.engine.FlutterEngine
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DramaRequestsTest {

    /**
     * Adds the plugin, then attaches the engine to the given activity, so each test works on a
     * fresh engine and plugin.
     */
    private fun engineOn(activity: Activity) = FlutterEngine(activity).apply {
        addPlugin(FlutterGromoreNewPlugin())
        attachToActivity(activity)
    }

    private fun FlutterEngine.call(method: String, args: Map<String, Any>? = null): Any? {
        var reply: FlutterEngine.DartReply? = null
        // The callback only runs once the main looper is idled, so reply stays null until then;
        // the Success cast fails the test on NotImplemented or an error reply.
        invokeMethod("flutter_gromore_new", method, args) { reply = it }
        shadowOf(Looper.getMainLooper()).idle()
        return (reply as FlutterEngine.DartReply.Success).value
    }

    /** The titles in a request's JSON data, after checking its code. */
    private fun FlutterEngine.titles(method: String, args: Map<String, Any>): List<String> {
        val answer = call(method, args) as Map<*, *>
        assertEquals("00", answer["code"])
        // The data field is a JSON array string; Gson maps it onto DJXDrama objects so that only
        // the titles are compared.
        return Gson().fromJson(answer["data"] as String, Array<DJXDrama>::class.java).map { it.title }
    }

    @Test
    fun requestsAnswerMinusOneBeforeInitVideoAndCatalogDataAfter() {
        val engine = engineOn(Robolectric.buildActivity(FragmentActivity::class.java).setup().get())
        // Without a settings name the drama SDK does not start.
        assertEquals(false, engine.call("initVideo"))
        // Each request is sent with no arguments, and every one must answer "-1" while the SDK is
        // not started.
        for (method in listOf("requestDramaCategoryList", "requestAllDrama", "requestDramaByCategory", "searchDrama")) {
            assertEquals("-1", (engine.call(method) as Map<*, *>)["code"])
        }

        assertEquals(true, engine.call("initVideo", mapOf("jsonName" to "djx_settings.json")))
        val categories = engine.call("requestDramaCategoryList") as Map<*, *>
        // Categories come back as a raw JSON string, so the text must match exactly, including
        // order and the absence of spaces.
        assertEquals("""["都市","逆袭","甜宠","古装"]""", categories["data"])
        // Page 0 is refused further down, so pages count from 1 here: page 3 with count 2 is the
        // third pair of the catalog.
        assertEquals(listOf("千金的秘密", "宫墙之下"), engine.titles("requestAllDrama", mapOf("page" to 3, "count" to 2)))
        // Order 1 and the default order list the same category's two dramas in opposite orders.
        assertEquals(listOf("将军夫人", "宫墙之下"), engine.titles("requestDramaByCategory", mapOf("category" to "古装", "order" to 1)))
        assertEquals(listOf("宫墙之下", "将军夫人"), engine.titles("requestDramaByCategory", mapOf("category" to "古装")))
        // An order of 7 and a page of 0 both answer "-4" rather than empty data.
        assertEquals("-4", (engine.call("requestDramaByCategory", mapOf("category" to "古装", "order" to 7)) as Map<*, *>)["code"])
        assertEquals("-4", (engine.call("requestAllDrama", mapOf("page" to 0)) as Map<*, *>)["code"])
    }

    @Test
    fun fuzzySearchMatchesPartOfTitlesAndExactSearchWholeTitles() {
        val engine = engineOn(Robolectric.buildActivity(FragmentActivity::class.java).setup().get())
        assertEquals(true, engine.call("initVideo", mapOf("jsonName" to "djx_settings.json")))
        // Fuzzy search returns every title that contains the query, while the default exact search
        // matches only a whole title, so the bare query finds nothing.
        assertEquals(listOf("归来的千金", "千金的秘密"), engine.titles("searchDrama", mapOf("query" to "千金", "isFuzzy" to true)))
        assertEquals(emptyList<String>(), engine.titles("searchDrama", mapOf("query" to "千金")))
        assertEquals(listOf("千金的秘密"), engine.titles("searchDrama", mapOf("query" to "千金的秘密")))
        // Paging applies to the matches: page 2 with count 1 is the second fuzzy hit.
        assertEquals(listOf("千金的秘密"), engine.titles("searchDrama", mapOf("query" to "千金", "isFuzzy" to true, "page" to 2, "count" to 1)))
    }

    @Test
    fun initVideoAnswersFalseOnAHostThatIsNoFragmentActivity() {
        val engine = engineOn(Robolectric.buildActivity(Activity::class.java).setup().get())
        // A plain Activity host makes initVideo answer false even when a settings name is given.
        assertEquals(false, engine.call("initVideo", mapOf("jsonName" to "djx_settings.json")))
    }
}
