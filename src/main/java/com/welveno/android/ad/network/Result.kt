package com.welveno.android.ad.network

/**
 * The outcome of a network call. Not sealed: callers handle Success and Error and may leave
 * Loading to an else branch.
 */
abstract class Result<out T> {
    class Success<out T>(val data: T) : Result<T>()

    class Error(val error: BusinessException) : Result<Nothing>()

    class Loading : Result<Nothing>()
}
