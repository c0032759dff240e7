// Stand-in for the short-drama SDK: a built widget (its page is a Fragment) and the factory that
// builds them. The factory builds nothing before DJXSdk has started.
package com.bytedance.sdk.djx

import androidx.fragment.app.Fragment
import com.bytedance.sdk.djx.params.DJXWidgetDramaDetailParams
import com.bytedance.sdk.djx.params.DJXWidgetDramaHomeParams
import com.bytedance.sdk.djx.params.DJXWidgetDrawParams

interface IDJXWidget {
    val fragment: Fragment

    /** The episode (from 1) the widget's player is on. */
    fun getCurrentDramaIndex(): Int

    fun setCurrentDramaIndex(index: Int)

    fun destroy()
}

interface IDJXWidgetFactory {
    fun createDraw(params: DJXWidgetDrawParams): IDJXWidget?

    fun createDramaHome(params: DJXWidgetDramaHomeParams): IDJXWidget?

    /** Null also when the catalog has no drama of that id. */
    fun createDramaDetail(params: DJXWidgetDramaDetailParams): IDJXWidget?
}
