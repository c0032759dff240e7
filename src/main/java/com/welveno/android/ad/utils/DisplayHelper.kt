/*
 * Screen size and status bar height are read from the given context's resources, while dp/px
 * conversion uses the system resources' density and needs no context.
 */
package com.welveno.android.ad.utils

import android.content.Context
import android.content.res.Resources
import android.view.View
import android.view.ViewGroup

/**
 * 屏幕尺寸、状态栏高度与 dp/px 换算
 */
object DisplayHelper {

    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

    /**
     * 0 when the platform has no status_bar_height dimension.
     */
    fun getStatusBarHeight(context: Context): Int {
        val resId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        // getIdentifier gives 0 for an unknown name, so the size is read only for a positive id.
        return if (resId > 0) context.resources.getDimensionPixelSize(resId) else 0
    }

    /**
     * Rounds to the nearest pixel: at density 2.75, 10 dp is 27.5 + 0.5, which gives 28 px.
     */
    fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    /**
     * Does not round: 28 px at density 2.75 is about 10.18 dp.
     */
    fun pxToDp(px: Int): Float = px / Resources.getSystem().displayMetrics.density

    fun removeFromParent(view: View) {
        (view.parent as? ViewGroup)?.removeView(view)
    }
}
