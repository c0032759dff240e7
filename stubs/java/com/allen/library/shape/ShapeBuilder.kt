// Small working replacement for a UI widget library's shape builder (no registry serves the
// library): applyTo(view, data) draws the view's background as a rounded GradientDrawable from
// the data.
package com.allen.library.shape

import android.graphics.drawable.GradientDrawable
import android.view.View

class ShapeBuilder {
    fun applyTo(view: View, data: AttributeSetData) {
        val drawable = GradientDrawable()
        drawable.shape = GradientDrawable.RECTANGLE
        drawable.cornerRadius = data.cornerRadius
        drawable.setColor(data.solidColor)
        if (data.strokeWidth > 0) drawable.setStroke(data.strokeWidth, data.strokeColor)
        view.background = drawable
    }
}
