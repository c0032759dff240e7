/*
 * Embeds the DJX SDK's drama home widget in Flutter as a platform view. The constructor reads
 * freeSet and lockSet from the creation params, builds the widget, and attaches its fragment to
 * the host activity as not visible. It then registers itself as an observer of the activity
 * lifecycle and opens a per-view method channel through which Dart switches the fragment's
 * visibility. dispose removes the fragment and the observer and destroys the widget.
 */
package com.example.flutter_gromore_new.view.drama_home

import android.util.Log
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.bytedance.sdk.djx.DJXSdk
import com.bytedance.sdk.djx.IDJXWidget
import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaHomeListener
import com.bytedance.sdk.djx.model.DJXDrama
import com.bytedance.sdk.djx.model.DJXDramaDetailConfig
import com.bytedance.sdk.djx.model.DJXDramaUnlockAdMode
import com.bytedance.sdk.djx.params.DJXWidgetDramaHomeParams
import com.example.flutter_gromore_new.R
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView
import unnamed.DramaUnlockConfig

class DramaHomeView(private val activity: FragmentActivity, messenger: BinaryMessenger, viewId: Int, private val params: Map<String, Any>) : PlatformView, LifecycleEventObserver {

    private val view: View = activity.layoutInflater.inflate(R.layout.A2, null)
    private val tag = "短剧"
    private var widget: IDJXWidget? = null


    init {
        Log.d(tag, "params = $params")
        // A missing key becomes "0" and so parses to 0, while a present value that is not an
        // integer falls back to 2. For example, {"freeSet": "abc"} gives freeSet 2 and lockSet 0.
        val freeSet = (params["freeSet"]?:"0").toString()
        val lockSet = (params["lockSet"]?:"0").toString()
        createWidget(freeSet.toIntOrNull()?:2,lockSet.toIntOrNull()?:2)

        widget?.let {
            // widget(widget实例) 通过 getFragment() 获取可用于展示的 Fragment
            val fragment = it.fragment
            if (fragment != null) {
                activity.supportFragmentManager.beginTransaction().replace(R.id.x7, fragment)
                    .commit()
                // The fragment stays marked as not visible to the user until Dart sends onResume
                // on the channel.
                fragment.userVisibleHint = false
            }
        }
        //监听生命周期
        activity.lifecycle.addObserver(this)

        // The channel name ends in viewId, so each platform view answers only its own calls.
        // onPause and onResume set the fragment's userVisibleHint and reply true, and any other
        // method is reported as not implemented.
        MethodChannel(messenger, "plugins.com.sq.flutter/draw_full_view_${viewId}").setMethodCallHandler {call,result ->

            when (call.method) {
                "onPause" -> {
                    widget?.fragment?.userVisibleHint = false
                    result.success(true)
                }
                "onResume" -> {
                    widget?.fragment?.userVisibleHint = true
                    result.success(true)
                }
                else -> {
                    result.notImplemented()
                }
            }
        }

    }


    private fun createWidget(freeSet:Int,lockSet:Int) {
        val detailConfig = DJXDramaDetailConfig.obtain(
            DJXDramaUnlockAdMode.MODE_COMMON,
            freeSet,
            DramaUnlockConfig(lockSet,null)
        )
        detailConfig.hideLikeButton(true)
        detailConfig.hideMore(true)
        detailConfig.hideFavorButton(true)
        widget = DJXSdk.factory().createDramaHome(
            DJXWidgetDramaHomeParams.obtain(detailConfig)
            .listener(ItemClickListener())
                .showPageTitle(false)
                .showBackBtn(false)
        )
    }

    /**
     * Only logs each lifecycle event of the host activity and takes no other action.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        Log.d(tag,"onStateChanged = $event")
    }

    override fun getView(): View {
        return view
    }

    override fun dispose() {
        // Releases the fragment, the lifecycle observer and the widget; a destroyed activity has
        // dropped its fragments already.
        val fragmentManager = activity.supportFragmentManager
        widget?.fragment?.let {
            if (!fragmentManager.isDestroyed) fragmentManager.beginTransaction().remove(it).commitAllowingStateLoss()
        }
        activity.lifecycle.removeObserver(this)
        widget?.destroy()
    }

    /**
     * Calls the base handler first, then logs the click only when both drama and params are
     * non-null.
     */
    private class ItemClickListener : IDJXDramaHomeListener() {
        //短剧的点击
        override fun onItemClick(drama: DJXDrama?, params: Map<String, Any>?) {
            super.onItemClick(drama, params)
            if(params==null) return
            if(drama==null) return
            Log.d("cqw","onItemClick Drama = $drama, CommonParams = $params")
        }

    }
}
