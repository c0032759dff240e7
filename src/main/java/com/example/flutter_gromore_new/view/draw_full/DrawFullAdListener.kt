/*
 * Logs each ad request with its params under the tag "xyz". Each failed request is logged as
 * code_message, and the params passed with a failure are not logged.
 */
package com.example.flutter_gromore_new.view.draw_full

import android.util.Log
import com.bytedance.sdk.djx.interfaces.listener.IDJXAdListener

/**
 * Ad listener of the draw platform view; it only logs.
 */
class DrawFullAdListener : IDJXAdListener() {
    private val sourceTag = "xyz"

    override fun onDJXAdRequest(params: Map<String, Any>?) {
        Log.d(sourceTag, "onDJXAdRequest map = $params")
    }

    override fun onDJXAdRequestFail(code: Int, msg: String?, params: Map<String, Any>?) {
        Log.d(sourceTag, "onDJXAdRequestFail map = $code" + "_" + msg)
    }
}
