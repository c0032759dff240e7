// Small working replacement for a UI widget library's shape builder (no registry serves the
// library): e(view, data) draws the view's background as a rounded GradientDrawable from the data.
package com.allen.library.shape

import android.graphics.drawable.GradientDrawable
import android.view.View
import unnamed.mc

class ShapeBuilder {
    fun e(view: View, data: mc) {
        val drawable = GradientDrawable()
        drawable.shape = GradientDrawable.RECTANGLE
        drawable.cornerRadius = data.cornerRadius
        drawable.setColor(data.solidColor)
        if (data.strokeWidth > 0) drawable.setStroke(data.strokeWidth, data.strokeColor)
        view.background = drawable
    }
}
