/*
 * Shows a DJX short-drama detail player inside Flutter as a platform view. The constructor
 * inflates the native layout and opens a method channel named after the view id. It then builds
 * the player widget from the creation params in loadDrama and commits the widget's fragment into
 * the host activity. Flutter sets the episode index and the fragment's visibility through
 * handleMethodCall. The SDK listener sends play, pause, continue, completion and end back to
 * Flutter as onDPVideoStatus2Flutter calls, each carrying a status string.
 */
package com.example.flutter_gromore_new.view.drama_play

import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.bytedance.sdk.djx.DJXSdk
import com.bytedance.sdk.djx.IDJXWidget
import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaListener
import com.bytedance.sdk.djx.model.DJXDramaDetailConfig
import com.bytedance.sdk.djx.model.DJXDramaUnlockAdMode
import com.bytedance.sdk.djx.params.DJXWidgetDramaDetailParams
import com.example.flutter_gromore_new.R
import com.google.gson.Gson
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView
import unnamed.DramaUnlockConfig

class DramaPlayView internal constructor(
    private val activity: FragmentActivity,
    messenger: BinaryMessenger,
    viewId: Int,
    params: Map<String, Any>
) : PlatformView, LifecycleEventObserver {
    private var unlockedIndex: Int = 9999

    private val methodChannel: MethodChannel
    /**
     * Null until loadDrama assigns it; every later use goes through ?., so calls made without a
     * widget fall back to defaults instead of failing.
     */
    private var dramaWidget: IDJXWidget? = null
    private var dramaListener: IDJXDramaListener? = null
    private val dramaTitle = "短剧播放"

    private val gson: Gson = Gson()
    /**
     * Holds the sink only while a Flutter listener is subscribed, and is cleared again on cancel.
     */
    private var eventSink: EventChannel.EventSink? = null
    private val nativeView: View

    init {
        nativeView = activity.layoutInflater.inflate(R.layout.B2, null)

        val channelName = "plugins.com.sq.flutter/drama_play_view_$viewId"
        // Assigned before loadDrama because the SDK listener built there sends its status events
        // through this channel.
        methodChannel = MethodChannel(messenger, channelName)

        // Must run before the fragment lookup below, because dramaWidget stays null until it
        // returns.
        loadDrama(params)

        val dramaFragment = dramaWidget?.fragment
        if (dramaFragment != null) {

            // commit is asynchronous, so the player fragment is attached on a later main-thread
            // pass, not before the constructor returns.
            activity.supportFragmentManager.beginTransaction()
                .replace(R.id.y7, dramaFragment)
                .commit()
        }


        // The activity's lifecycle is observed, but onStateChanged ignores every event, so pausing
        // depends on the onPause and onResume channel calls.
        activity.lifecycle.addObserver(this)

        val eventChannel = EventChannel(messenger, channelName)
        eventChannel.setStreamHandler(object :EventChannel.StreamHandler{
            override fun onCancel(arguments: Any?) {
                eventSink = null
            }

            override fun onListen(arguments: Any?, sink: EventChannel.EventSink?) {
                eventSink = sink
            }
        })

        methodChannel.setMethodCallHandler { call, result -> this.handleMethodCall(call, result) }
    }

    override fun getView(): View = nativeView

    private fun handleMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {

            "setCurrentUnlockedIndex2App" -> {
                // A missing argument stores 1; the reply is always true.
                unlockedIndex = call.argument<Int>("currentUnlockedIndex") ?: 1
                result.success(true)
            }

            "unLockedDrama2App" -> {
                result.success(true)
            }

            "setCurrentDramaIndex2App" -> {
                val index = call.argument<Int>("index") ?: 1
                // Without a widget this does nothing, yet Flutter still receives true; the getter
                // below likewise reports 1.
                dramaWidget?.setCurrentDramaIndex(index)
                result.success(true)
            }

            "getCurrentDramaIndex2App" -> {
                val index = dramaWidget?.getCurrentDramaIndex() ?: 1

                result.success(index)
            }

            "onPause" -> {
                val dramaFragment = dramaWidget?.fragment
                // The fragment's user-visible hint is the only pause and resume signal this view
                // gives the player.
                dramaFragment?.setUserVisibleHint(false)
                result.success(true)
            }

            "onResume" -> {
                val dramaFragment = dramaWidget?.fragment
                dramaFragment?.setUserVisibleHint(true)
                result.success(true)
            }

            else -> {
                result.notImplemented()
            }
        }
    }

    private fun loadDrama(map: Map<String, Any>) {
        val params: MutableMap<String, Any> = mutableMapOf()
// 遍历原始 map
        for ((key, value) in map) {
            if (key.isNotEmpty() ) {

                params[key] = value
            }
        }

        // Each value is passed through toString first, so numbers and numeric strings both work.
        // For example, id 42 or "42" gives 42L, while a missing or non-numeric id falls back to 1L
        // and current falls back to 1.
        val dramaId = params["id"]?.toString()?.toLongOrNull() ?: 1L
        val title = params["title"]?.toString()
        val episodeCoverImage = params["coverImage"]?.toString()
        val dramaStatusInt = params["status"]?.toString()?.toIntOrNull()
        val dramaTotal = params["total"]?.toString()?.toIntOrNull()
        val episodeCurrentIndex = params["current"]?.toString()?.toIntOrNull() ?: 1
        // Integer parsing is strict: a Dart double such as 12.0 arrives as "12.0", toIntOrNull
        // returns null, and the margin becomes 0.
        val bottomOffset = params["bottomOffset"]?.toString()?.toIntOrNull() ?: 0
        val scriptTipsTopMargin = params["scriptTipsTopMargin"]?.toString()?.toIntOrNull() ?: 0


        val config: DJXDramaDetailConfig = DJXDramaDetailConfig.obtain(
            DJXDramaUnlockAdMode.MODE_COMMON,
            20,
            DramaUnlockConfig(2, null)

        )
        // Turns off the SDK's like, more, back, favourite and reward-dialog controls; back is
        // hidden with no callback.
        config.hideLikeButton(true)
        config.hideMore(true)
        config.hideBack(true,null)
        config.hideFavorButton(true)
        config.hideRewardDialog(true)
        config.setBottomOffset(bottomOffset)
        config.setScriptTipsTopMargin(scriptTipsTopMargin)

        // Opens drama dramaId at episode episodeCurrentIndex; the listener set on the config is
        // how playback events reach Flutter.
        dramaWidget = DJXSdk.factory().createDramaDetail(
            DJXWidgetDramaDetailParams.obtain(dramaId, episodeCurrentIndex,
                config.listener(object : IDJXDramaListener() {

            // Every callback sends a fresh map on the same Flutter method, differing only in
            // status, here "over".
            override fun onDJXVideoOver(extraData: Map<String, Any>?) {
                super.onDJXVideoOver(extraData)
                val map = hashMapOf<String, Any>();
                map["status"] = "over";
                methodChannel.invokeMethod("onDPVideoStatus2Flutter", map)


            }

            override fun onDJXVideoCompletion(extraData: Map<String, Any>?) {
                super.onDJXVideoCompletion(extraData)
                val map = hashMapOf<String, Any>();
                map["status"] = "complete";
                methodChannel.invokeMethod("onDPVideoStatus2Flutter", map)

            }

            override fun onDJXVideoContinue(extraData: Map<String, Any>?) {
                super.onDJXVideoContinue(extraData)
                val map = hashMapOf<String, Any>();
                map["status"] = "continue";
                methodChannel.invokeMethod("onDPVideoStatus2Flutter", map)
            }

            override fun onDJXVideoPause(extraData: Map<String, Any>?) {
                super.onDJXVideoPause(extraData)
                val map = hashMapOf<String, Any>();
                map["status"] = "pause";
                methodChannel.invokeMethod("onDPVideoStatus2Flutter", map)
                }
            override fun onDJXVideoPlay(extraData: MutableMap<String, Any>?) {
                super.onDJXVideoPlay(extraData)
                // Also writes the status into the SDK's own map. The index comes from the SDK's
                // extra data and falls back to 1 when that map or its key is missing; for example,
                // index 4 gives {index: 4, status: play}.
                extraData?.put("status","play")
                val map = hashMapOf<String, Any>().apply {
                    this["index"] = extraData?.get("index") ?: 1
                    this ["status"] = "play"
                }
                gson.toJson(map)
                methodChannel.invokeMethod("onDPVideoStatus2Flutter",map)
            }
        })
            )

        )
    }


    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
    }

    override fun dispose() {
        // Releases the fragment, the lifecycle observer and the widget created in loadDrama; a
        // destroyed activity has dropped its fragments already.
        val fragmentManager = activity.supportFragmentManager
        dramaWidget?.fragment?.let {
            if (!fragmentManager.isDestroyed) fragmentManager.beginTransaction().remove(it).commitAllowingStateLoss()
        }
        activity.lifecycle.removeObserver(this)
        dramaWidget?.destroy()
    }
}
