// Small working replacement for a UI widget library's shape button (no registry serves the
// library): a Button whose background is drawn by its ShapeBuilder from attributeSetData.
package com.allen.library.shape

import android.content.Context
import android.util.AttributeSet
import android.widget.Button

class ShapeButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.buttonStyle
) : Button(context, attrs, defStyleAttr) {

    val attributeSetData = AttributeSetData()

    var shapeBuilder: ShapeBuilder? = ShapeBuilder()

    init {
        attributeSetData.cornerRadius = 6 * context.resources.displayMetrics.density
        shapeBuilder?.applyTo(this, attributeSetData)
    }
}
