// Stand-in for the short-drama SDK: a content server response as parsed from its JSON.
package com.bytedance.sdk.djx.net.api

open class BaseDjxRsp {
    var code: Int = 0
    var msg: String? = null
    private var data: Any? = null

    open fun getData(): Any? = data
}
