/*
 * Shows the DJX SDK's draw widget full screen in a plain activity. onPostCreate sets the layout,
 * builds the widget through loadDrawWidget, then puts the widget's fragment into the layout with a
 * fragment transaction. After that, the activity's pause and resume are passed on to that
 * fragment, and the widget is destroyed when the activity ends. The widget field is shared by all
 * these steps and stays null until onPostCreate has run.
 */
package com.example.flutter_gromore_new.page.splash

import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.bytedance.sdk.djx.DJXSdk
import com.bytedance.sdk.djx.IDJXWidget
import com.bytedance.sdk.djx.interfaces.listener.IDJXDrawListener
import com.bytedance.sdk.djx.model.DJXDramaDetailConfig
import com.bytedance.sdk.djx.model.DJXDramaUnlockAdMode
import com.bytedance.sdk.djx.params.DJXWidgetDrawParams
import com.example.flutter_gromore_new.R
import unnamed.DramaUnlockConfig


class DrawVideoFullScreenActivity: AppCompatActivity() {

    private var widget: IDJXWidget? = null
    private var fragment:Fragment? = null
    private val tag = "cqw"
    /**
     * Fills with fixed values, 20 and 2, the same two slots that DramaHomeView fills from its
     * freeSet and lockSet parameters. It hides the like, more, favor and reward-dialog controls
     * and keeps the created widget in the field; the draw listener only logs.
     */
    private fun loadDrawWidget(){
        //广告位参数
        val detailConfig = DJXDramaDetailConfig.obtain(
            DJXDramaUnlockAdMode.MODE_COMMON,
            20,
            DramaUnlockConfig(2,null)
        )
        detailConfig.hideLikeButton(true)
        detailConfig.hideMore(true)
        detailConfig.hideFavorButton(true)
        detailConfig.hideRewardDialog(true)
        widget = DJXSdk.factory().createDraw(DJXWidgetDrawParams.obtain()
            .adOffset(0)
            .detailConfig(detailConfig)
            .hideClose(true,null)
            .listener(object : IDJXDrawListener() {
                override fun onDJXRequestSuccess(map: List<Map<String, Any>>?) {
                    // 请求成功时回调
                    Log.d(tag, "onDJXRequestSuccess map = $map")
                }

                override fun onDJXRequestFail(code: Int, msg: String?, map: Map<String, Any>?) {
                    // 请求失败时回调
                    Log.d(tag, "onDJXRequestFail map = $code" + "_" + map)
                }

                override fun onDJXVideoPlay(map: MutableMap<String, Any>?) {
                    // 播放时回调
                    Log.d(tag, "onDJXVideoPlay map = $map")
                }

                override fun onDJXVideoPause(map: MutableMap<String, Any>?) {
                    // 暂停时回调
                    Log.d(tag, "onDJXVideoPause map = $map")
                }

                override fun onDJXVideoContinue(map: MutableMap<String, Any>?) {
                    // 视频继续时回调
                    Log.d(tag, "onDJXVideoContinue map = $map")
                }

            })
            .adListener(DrawAdListener()))
    }

    override fun onPause() {
        super.onPause()
        widget?.fragment?.onPause()
    }

    override fun onResume() {
        super.onResume()
        widget?.fragment?.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        widget?.destroy()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        setContentView(R.layout.C)
        loadDrawWidget()
        // Relies on loadDrawWidget, on the line before, having just assigned widget.
        fragment = widget!!.fragment
        supportFragmentManager.beginTransaction()
            .replace(R.id.W6, fragment!!)
            .commitAllowingStateLoss()
    }

}
