/*
 * Logs each ad request with its params and each failed request under the tag "cqw". A failure line
 * joins the code and message with an underscore and leaves out its params.
 */
package com.example.flutter_gromore_new.page.splash

import android.util.Log
import com.bytedance.sdk.djx.interfaces.listener.IDJXAdListener

/**
 * Ad listener of the full-screen draw page; it only logs.
 */
class DrawAdListener : IDJXAdListener() {
    private val tag = "cqw"

    override fun onDJXAdRequest(params: Map<String, Any>?) {
        Log.d(tag, "onDJXAdRequest map = $params")
    }

    override fun onDJXAdRequestFail(code: Int, msg: String?, params: Map<String, Any>?) {
        Log.d(tag, "onDJXAdRequestFail map = $code" + "_" + msg)
    }
}
