// Stand-in for the short-drama SDK: what its widget factory is asked to build.
package com.bytedance.sdk.djx.params

import android.view.View
import com.bytedance.sdk.djx.interfaces.listener.IDJXAdListener
import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaHomeListener
import com.bytedance.sdk.djx.interfaces.listener.IDJXDrawListener
import com.bytedance.sdk.djx.model.DJXDramaDetailConfig

/** The draw feed: the catalog's dramas one after another. Hidden controls are not drawn anyway. */
class DJXWidgetDrawParams private constructor() {
    internal var adOffset = 0
    internal var detailConfig: DJXDramaDetailConfig? = null
    internal var titleTopMargin = 0
    internal var listener: IDJXDrawListener? = null
    internal var adListener: IDJXAdListener? = null

    fun adOffset(offset: Int) = apply { adOffset = offset }

    fun detailConfig(config: DJXDramaDetailConfig) = apply { detailConfig = config }

    fun hideChannelName(hide: Boolean) = this

    fun hideLikeButton(hide: Boolean) = this

    fun hideFavorButton(hide: Boolean) = this

    fun hideClose(hide: Boolean, listener: View.OnClickListener?) = this

    fun titleTopMargin(margin: Int) = apply { titleTopMargin = margin }

    fun listener(listener: IDJXDrawListener) = apply { this.listener = listener }

    fun adListener(listener: IDJXAdListener) = apply { adListener = listener }

    companion object {
        @JvmStatic
        fun obtain() = DJXWidgetDrawParams()
    }
}

/** The drama home: the catalog as a list; a picked drama plays with detailConfig. */
class DJXWidgetDramaHomeParams private constructor(internal val detailConfig: DJXDramaDetailConfig) {
    internal var listener: IDJXDramaHomeListener? = null
    internal var showPageTitle = true

    fun listener(listener: IDJXDramaHomeListener) = apply { this.listener = listener }

    fun showPageTitle(show: Boolean) = apply { showPageTitle = show }

    /** The plain page has no back button. */
    fun showBackBtn(show: Boolean) = this

    companion object {
        @JvmStatic
        fun obtain(detailConfig: DJXDramaDetailConfig) = DJXWidgetDramaHomeParams(detailConfig)
    }
}

/** One drama's player, starting at episode index (from 1). */
class DJXWidgetDramaDetailParams private constructor(
    internal val dramaId: Long,
    internal val index: Int,
    internal val detailConfig: DJXDramaDetailConfig
) {
    companion object {
        @JvmStatic
        fun obtain(dramaId: Long, index: Int, detailConfig: DJXDramaDetailConfig) =
            DJXWidgetDramaDetailParams(dramaId, index, detailConfig)
    }
}
