/*
 * These helpers set text, text colour and shape style from optional strings.
 */
package com.welveno.android.ad.core.template

import android.graphics.Color
import android.widget.TextView

import com.allen.library.shape.ShapeButton

import com.allen.library.shape.AttributeSetData

fun ShapeButton.setContentTextColor(
    color: String?
) {
    color.parseColorInt()?.let { this.setTextColor(it) }
}

fun TextView.setContentText(
    text: String?
) {
    if (text.isNullOrEmpty()) return
    this.text = text
}

fun String?.parseColorInt(): Int? {
    if (this.isNullOrEmpty()) return null
    // A bare hex such as ff0000 becomes #ff0000. A bad value prints its stack trace and returns
    // null.
    val color = if (this.startsWith("#")) this else "#$this"
    return try {
        Color.parseColor(color)
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}

/**
 * The block's edits take effect only when shapeBuilder is non-null.
 */
fun ShapeButton.customStyle(custom: (AttributeSetData) -> Unit) {
    custom(this.attributeSetData)
    this.shapeBuilder?.applyTo(this, this.attributeSetData)
}
