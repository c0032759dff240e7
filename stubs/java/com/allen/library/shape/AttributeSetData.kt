// Small working replacement for the attribute data of a UI widget library's shape button (no
// registry serves the library): the shape values a ShapeButton is drawn with. setSolid sets the
// solid colour, setStroke the stroke colour.
package com.allen.library.shape

class AttributeSetData {
    var solidColor: Int = 0xFF9E9E9E.toInt()
    var strokeColor: Int = 0
    var strokeWidth: Int = 0
    var cornerRadius: Float = 0f

    fun setSolid(color: Int) {
        solidColor = color
    }

    fun setStroke(color: Int) {
        strokeColor = color
        if (strokeWidth == 0) strokeWidth = 2
    }
}
