package com.welveno.android.ad.network

import androidx.annotation.Keep

/**
 * The server's envelope {code, msg, data}; code 200 means success.
 */
@Keep
class ApiResponse<T>(
    val code: Int,
    val msg: String?,
    val data: T
) {
    val isSuccessful: Boolean
        get() = code == SUCCESS_CODE

    companion object {
        const val SUCCESS_CODE = 200
    }
}
