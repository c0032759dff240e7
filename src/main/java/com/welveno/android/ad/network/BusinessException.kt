package com.welveno.android.ad.network

/**
 * A failed call: the server's code and msg, an HTTP status, or -100 for any other failure.
 */
class BusinessException(val errorCode: Int, val errorMessage: String?) : Exception(errorMessage)
