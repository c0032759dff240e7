/*
 * Embeds a DJX draw widget in Flutter as a platform view. The constructor inflates the native
 * layout, opens a method channel keyed by the view id and builds the widget in loadDraw. It then
 * commits the widget's fragment into the host activity, marked not visible, and installs the
 * method handler. Flutter's onPause and onResume calls flip that visibility hint, and the SDK's
 * play, pause and continue callbacks reach Flutter as onDPVideoStatus2Flutter with a status
 * string.
 */
package com.example.flutter_gromore_new.view.draw_full

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.bytedance.sdk.djx.DJXSdk
import com.bytedance.sdk.djx.IDJXWidget
import com.bytedance.sdk.djx.interfaces.listener.IDJXDrawListener
import com.bytedance.sdk.djx.model.DJXDramaDetailConfig
import com.bytedance.sdk.djx.model.DJXDramaUnlockAdMode
import com.bytedance.sdk.djx.params.DJXWidgetDrawParams
import com.example.flutter_gromore_new.R
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView
import unnamed.DramaUnlockConfig

class DrawFullView internal constructor(
    private val activity: FragmentActivity,
    messenger: BinaryMessenger,
    viewId: Int,
    private val params: Map<String, Any>
) : PlatformView, LifecycleEventObserver {

    private val methodChannel: MethodChannel
    private var widget: IDJXWidget? = null

    private val sourceTag = "xyz"

    private val nativeView: View

    init {

        nativeView = activity.layoutInflater.inflate(R.layout.C2, null)

        val channelName = "plugins.com.sq.flutter/draw_full_view_$viewId"

        this.methodChannel = MethodChannel(messenger, channelName)

        // Runs after methodChannel is assigned, since the listener built there sends through it,
        // and before the fragment lookup below.
        loadDraw()

        val drawFragment: Fragment? = widget?.fragment
        if (drawFragment != null) {
            activity.supportFragmentManager
                .beginTransaction()
                .replace(R.id.w7, drawFragment)
                .commit()
            // Set right after an asynchronous commit, so the fragment starts flagged as not
            // visible until Flutter sends onResume.
            drawFragment.userVisibleHint = false
        }



        activity.lifecycle.addObserver(this)

        this.methodChannel.setMethodCallHandler {
                call, result ->
            this.handleMethodCall(call, result)
        }
    }

    override fun getView(): View = nativeView

    private fun handleMethodCall(call: MethodCall, result: MethodChannel.Result)
    {
        when (call.method) {
            "onPause" -> {
                val drawFragment: Fragment? = widget?.fragment
                // Pausing is expressed only through the fragment's user-visible hint, which
                // onResume below sets back.
                drawFragment?.userVisibleHint = false
                result.success(true)
            }

            "onResume" -> {
                val drawFragment: Fragment? = widget?.fragment
                drawFragment?.userVisibleHint = true
                result.success(true)
            }


            else -> {
                result.notImplemented()
            }
        }
    }

    private fun loadDraw() {
        // Parsed as a float, then truncated, so "12.7" or 12.7 gives 12, and a missing or
        // non-numeric value gives 0.
        val titleTopMargin: Float = (params["titleTopMargin"]?.toString()?.toFloatOrNull() ?: 0f)
        // Passed to the draw params through detailConfig, with fixed unlock settings independent
        // of params.
        val config: DJXDramaDetailConfig = DJXDramaDetailConfig.obtain(
            DJXDramaUnlockAdMode.MODE_COMMON,
            20,
            DramaUnlockConfig(2, null)
        )
        config.hideLikeButton(true)
        config.hideMore(true)
        config.hideFavorButton(true)
        config.hideRewardDialog(true)
        // Ads start at offset 0; the channel name, like, favourite and close controls are hidden,
        // and close is hidden with no callback.
        widget = DJXSdk.factory().createDraw(
            DJXWidgetDrawParams.obtain()
            .adOffset(0)
            .detailConfig(config)
            .hideChannelName(true)
            .hideLikeButton(true)
            .hideFavorButton(true)
            .titleTopMargin(titleTopMargin.toInt())
            .hideClose(true, null)
            .listener(object : IDJXDrawListener() {
                // Each callback sends a fresh map holding only a status, so no episode index goes
                // with play.
                override fun onDJXVideoPause(extra: MutableMap<String, Any>?)
                {
                    super.onDJXVideoPause(extra)
                    val map = hashMapOf<String, Any>()
                    map["status"] = "pause"
                    methodChannel.invokeMethod("onDPVideoStatus2Flutter", map)
                }

                override fun onDJXVideoContinue(extra: MutableMap<String, Any>?)
                {
                    super.onDJXVideoContinue(extra)
                    val map = hashMapOf<String, Any>()
                    map["status"] = "continue"
                    methodChannel.invokeMethod("onDPVideoStatus2Flutter", map)
                }

                override fun onDJXVideoPlay(extra: MutableMap<String, Any>?)
                {
                    super.onDJXVideoPlay(extra)
                    val map = hashMapOf<String, Any>()
                    map["status"] = "play"
                    methodChannel.invokeMethod("onDPVideoStatus2Flutter", map)
                }
            }).adListener(DrawFullAdListener()),
        )
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
    }

    override fun dispose() {
        // Releases the fragment, the lifecycle observer, the channel handler and the SDK widget
        // when Flutter disposes the view; a destroyed activity has dropped its fragments already.
        val fragmentManager = activity.supportFragmentManager
        widget?.fragment?.let {
            if (!fragmentManager.isDestroyed) fragmentManager.beginTransaction().remove(it).commitAllowingStateLoss()
        }
        activity.lifecycle.removeObserver(this)
        methodChannel.setMethodCallHandler(null)
        widget?.destroy()
    }
}
