/*
 * Turns a Boolean into "1" for true or "0" for false.
 */
package com.welveno.android.ad.utils

fun Boolean.toNumberString(): String {
    return if (this) {
        "1"
    } else {
        "0"
    }
}
