/*
 * Turns calls that return an ApiResponse into Result values, either as one suspend result computed
 * on a dispatcher or as a Flow that starts with Loading. A response whose isSuccessful is false
 * becomes a BusinessException carrying the response's own code and msg. Otherwise successCall runs
 * first, then the data, transformed if a mapper is given, is wrapped in Success. Any thrown error
 * goes through handleException, which logs it and maps it to a Result.Error.
 */
package com.welveno.android.ad.network

import com.welveno.android.ad.utils.AdLog
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import retrofit2.HttpException
import java.net.HttpURLConnection

object ResultTransformer {
    suspend fun <T> asResult(
        networkCall: suspend () -> ApiResponse<T>,
        successCall: suspend (ApiResponse<T>) -> Unit = {},
        dispatcher: CoroutineDispatcher = Dispatchers.IO
    ): Result<T> {
        // Passes identity as the transformer, so the data comes back unmapped as Result<T>.
        return asResult(networkCall, successCall, { it }, dispatcher)
    }

    internal fun handleException(e: Throwable): Result.Error {
        AdLog.e("CJAdSdk.AdHttp", e)
        if (e is HttpException) {
            // A 403 skips body parsing and keeps the HTTP status as the error code, e.g. code 403
            // with the exception's message.
            if (e.code() == HttpURLConnection.HTTP_FORBIDDEN) {
                return Result.Error(BusinessException(e.code(), e.message))
            }
            val errorBody = e.response()?.errorBody()
            if (errorBody != null) {
                return try {
                    // Parses the error body as an ApiResponse so the server's code and msg replace
                    // the HTTP status; a null parse result or a parse failure falls back to -100.
                    val errorResponse = GsonFactory.gson.fromJson(errorBody.charStream(), ApiResponse::class.java)
                    if (errorResponse != null) {
                        Result.Error(BusinessException(errorResponse.code, errorResponse.msg))
                    } else {
                        Result.Error(BusinessException(-100, e.message))
                    }
                } catch (e: Exception) {
                    // This e is the parse exception, which shadows the outer one, so its message
                    // is the one kept.
                    Result.Error(BusinessException(-100, e.message))
                }
            }
            return Result.Error(BusinessException(-100, e.message))
        }
        return Result.Error(BusinessException(-100, e.message))
    }

    suspend fun <T, R> asResult(
        networkCall: suspend () -> ApiResponse<T>,
        successCall: suspend (ApiResponse<T>) -> Unit = {},
        transformer: (T) -> R,
        dispatcher: CoroutineDispatcher = Dispatchers.IO
    ): Result<R> {
        return withContext(dispatcher) {
            try {
                val response = networkCall()
                if (!response.isSuccessful) {
                    Result.Error(BusinessException(response.code, response.msg))
                } else {
                    successCall(response)
                    // Errors from the transformer are caught here after successCall has already
                    // run, so its side effects stay in place even when the result is an Error.
                    try {
                        Result.Success(transformer(response.data))
                    } catch (e: Throwable) {
                        handleException(e)
                    }
                }
            } catch (e: Throwable) {
                handleException(e)
            }
        }
    }

    fun <T> asResultFlow(
        networkCall: suspend () -> ApiResponse<T>,
        successCall: suspend (ApiResponse<T>) -> Unit = {},
        dispatcher: CoroutineDispatcher = Dispatchers.IO
    ): Flow<Result<T>> {
        // flowOn moves the network call and successCall onto the dispatcher; the catch placed
        // after it turns any upstream exception into one final Error emission following Loading.
        return flow {
            emit(Result.Loading())
            val response = networkCall()
            if (!response.isSuccessful) {
                emit(Result.Error(BusinessException(response.code, response.msg)))
            } else {
                successCall(response)
                emit(Result.Success(response.data))
            }
        }.flowOn(dispatcher).catch { e ->
            emit(handleException(e))
        }
    }

    fun <T, R> asResultFlow(
        networkCall: suspend () -> ApiResponse<T>,
        successCall: suspend (ApiResponse<T>) -> Unit = {},
        transform: (T) -> R,
        dispatcher: CoroutineDispatcher = Dispatchers.IO
    ): Flow<Result<R>> {
        return flow {
            emit(Result.Loading())
            val response = networkCall()
            if (!response.isSuccessful) {
                emit(Result.Error(BusinessException(response.code, response.msg)))
            } else {
                successCall(response)
                // A throwing transform is handled only by the outer catch, which still emits a
                // single Error.
                emit(Result.Success(transform(response.data)))
            }
        }.flowOn(dispatcher).catch { e ->
            emit(handleException(e))
        }
    }
}
