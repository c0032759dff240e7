import adbackend.AdBackend
import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.startup.InitializationProvider
import com.example.flutter_gromore_new.FlutterGromoreNewPlugin
import com.google.gson.GsonBuilder
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File
import java.time.Duration

/**
 * The example: does the Flutter host's part, under Robolectric, and no more. It starts the
 * replacement ad backend, builds a FragmentActivity as the host activity, marks the network as
 * available, attaches the plug-in's start class to the engine stand-in, listens on both event
 * channels and plays the Dart-side calls of the file named by the system property example.calls,
 * one JSON object a line:
 * {"call": m, "args": {..}} (method channel), {"message": m} (message channel),
 * {"view": type, "id": n, "params": {..}} (creates a platform view and shows it in the activity),
 * {"viewCall": n, "method": m, "args": {..}} (that view's channel), {"wait": ms}, and
 * {"tap": tag}, the user tapping the view with that tag (an ad's "close"), or else with that id name
 * (a local ad's "iv_close"), in the top activity, and
 * {"home": ms}, the user leaving the app for that long (the top activity is paused and stopped,
 * then restarted and resumed). It prints every reply, every event, every call a view makes to
 * Dart, each activity started and each report the ad backend received.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleHost {

    private val app by lazy { RuntimeEnvironment.getApplication() }
    private val gson = GsonBuilder().serializeNulls().create()
    private val stack = ArrayList<ActivityController<out Activity>>()
    private val viewTypes = HashMap<Int, String>()
    private val notifiedCallbacks = HashSet<ConnectivityManager.NetworkCallback>()
    private val connectivity by lazy { app.getSystemService(ConnectivityManager::class.java) }
    private lateinit var engine: FlutterEngine
    private var reportsPrinted = 0

    @Test
    fun run() {
        val calls = File(System.getProperty("example.calls") ?: "example/sample-calls.jsonl")
        AdBackend.start()
        // A device plays the media it is handed.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        // Android starts the process lifecycle through this provider.
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        markNetworkAvailable()
        // A device has an Android id; Robolectric's settings start without one.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "example-android-id")
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        stack += host
        engine = FlutterEngine(host.get())
        engine.onDartMessage = { channel, message ->
            val call = message as? MethodCall
            println("view call $channel: ${call?.method ?: ""} ${json(call?.arguments ?: message)}")
        }
        engine.addPlugin(FlutterGromoreNewPlugin())
        engine.attachToActivity(host.get())
        for (channel in listOf("flutter_gromore_new_event", "flutter_gromore_new_event/work_flow")) {
            engine.listen(channel, null) { println("event $channel: ${text(it)}") }
        }
        calls.readLines().filter { it.isNotBlank() }.forEach { play(JSONObject(it)) }
        engine.destroy()
    }

    private fun play(line: JSONObject) {
        when {
            line.has("call") -> {
                val method = line.getString("call")
                engine.invokeMethod("flutter_gromore_new", method, value(line.opt("args"))) {
                    println("reply $method: ${text(it)}")
                }
            }

            line.has("message") -> engine.sendMessage("flutter_gromore_new_message", value(line.get("message"))) {
                println("reply message: ${json(it)}")
            }

            line.has("view") -> {
                val id = line.getInt("id")
                viewTypes[id] = line.getString("view")
                val view = engine.createPlatformView(line.getString("view"), id, value(line.opt("params")))
                stack[0].get().addContentView(
                    view.getView(),
                    ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                )
            }

            line.has("viewCall") -> {
                val id = line.getInt("viewCall")
                val method = line.getString("method")
                engine.invokeMethod("${viewTypes[id]}_$id", method, value(line.opt("args"))) {
                    println("reply view $id $method: ${text(it)}")
                }
            }

            line.has("tap") -> {
                val name = line.getString("tap")
                val root = stack.last().get().window.decorView
                (root.findViewWithTag(name) ?: root.findViewById<View>(app.resources.getIdentifier(name, "id", app.packageName)))
                    ?.performClick()
            }

            line.has("wait") -> runFor(line.getLong("wait"))

            line.has("home") -> {
                val top = stack.last()
                top.pause().stop()
                runFor(line.getLong("home"))
                top.restart().resume()
            }
        }
        shadowOf(Looper.getMainLooper()).idle()
        settle()
    }

    /** Lets the main looper, its clock moving with real time, and background work run. */
    private fun runFor(millis: Long) {
        val end = System.currentTimeMillis() + millis
        do {
            Thread.sleep(TICK_MILLIS)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TICK_MILLIS))
            settle()
        } while (System.currentTimeMillis() < end)
    }

    /**
     * What a device does by itself: network callbacks, started and finished activities; and what
     * the ad backend received.
     */
    private fun settle() {
        while (reportsPrinted < AdBackend.reports.size) {
            val (path, form) = AdBackend.reports[reportsPrinted++]
            println("backend received $path: ${json(form)}")
        }
        shadowOf(connectivity).networkCallbacks.filter { notifiedCallbacks.add(it) }
            .forEach { it.onAvailable(connectivity.activeNetwork!!) }
        while (true) {
            val intent = shadowOf(app).nextStartedActivity ?: break
            launch(intent)
        }
        for (controller in stack.drop(1).filter { it.get().isFinishing }.reversed()) {
            val wasTop = controller == stack.last()
            stack.remove(controller)
            if (wasTop) {
                controller.pause()
                stack.last().restart().resume()
            }
            controller.stop().destroy()
        }
    }

    private fun launch(intent: Intent) {
        println("activity started: ${intent.component?.className ?: intent.toString()}")
        val name = intent.component?.className ?: return
        val top = stack.last()
        top.pause()
        stack += Robolectric.buildActivity(Class.forName(name).asSubclass(Activity::class.java), intent).setup()
        top.stop()
    }

    private fun markNetworkAvailable() {
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    }

    private fun text(reply: FlutterEngine.DartReply): String = when (reply) {
        is FlutterEngine.DartReply.Success -> json(reply.value)
        is FlutterEngine.DartReply.Error -> "error ${reply.code}: ${reply.message} ${json(reply.details)}"
        FlutterEngine.DartReply.NotImplemented -> "not implemented"
        FlutterEngine.DartReply.EndOfStream -> "end of stream"
    }

    private fun json(value: Any?): String = gson.toJson(value)

    /** JSON as Dart's standard codec hands it over: maps, lists, ints, longs, doubles, strings. */
    private fun value(json: Any?): Any? = when (json) {
        is JSONObject -> json.keys().asSequence().associateWith { value(json.get(it)) }
        is JSONArray -> (0 until json.length()).map { value(json.get(it)) }
        JSONObject.NULL -> null
        else -> json
    }

    private companion object {
        const val TICK_MILLIS = 20L
    }
}
