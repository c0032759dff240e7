// Stand-in for the short-drama SDK: how a drama player plays a drama. Episodes up to freeSet are
// free; a later one plays once the unlock listener has opened it.
package com.bytedance.sdk.djx.model

import android.view.View
import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaListener
import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaUnlockListener

class DJXDramaDetailConfig private constructor(
    val mode: DJXDramaUnlockAdMode,
    val freeSet: Int,
    val unlockListener: IDJXDramaUnlockListener?
) {
    internal var dramaListener: IDJXDramaListener? = null
    internal var bottomOffset = 0
    internal var scriptTipsTopMargin = 0

    /** The plain player draws none of these controls, so hiding them changes nothing there. */
    fun hideLikeButton(hide: Boolean) = this

    fun hideMore(hide: Boolean) = this

    fun hideFavorButton(hide: Boolean) = this

    fun hideRewardDialog(hide: Boolean) = this

    fun hideBack(hide: Boolean, listener: View.OnClickListener?) = this

    fun setBottomOffset(offset: Int) = apply { bottomOffset = offset }

    fun setScriptTipsTopMargin(margin: Int) = apply { scriptTipsTopMargin = margin }

    fun listener(listener: IDJXDramaListener?) = apply { dramaListener = listener }

    companion object {
        @JvmStatic
        fun obtain(mode: DJXDramaUnlockAdMode, freeSet: Int, unlockListener: IDJXDramaUnlockListener?) =
            DJXDramaDetailConfig(mode, freeSet, unlockListener)
    }
}
