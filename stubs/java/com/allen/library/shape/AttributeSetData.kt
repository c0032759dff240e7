// Small working replacement for the attribute data of a UI widget library's shape button (no
// registry serves the library): the shape values a ShapeButton is drawn with. s0 sets the solid
// colour, t0 the stroke colour.
package unnamed

class mc {
    var solidColor: Int = 0xFF9E9E9E.toInt()
    var strokeColor: Int = 0
    var strokeWidth: Int = 0
    var cornerRadius: Float = 0f

    fun s0(color: Int) {
        solidColor = color
    }

    fun t0(color: Int) {
        strokeColor = color
        if (strokeWidth == 0) strokeWidth = 2
    }
}
