/*
 * Checks how ResultTransformer.asResult turns an ApiResponse or a thrown failure into Result.Error
 * with a BusinessException. A failing code in the response is kept with its msg, and the success
 * callback is skipped. An HttpException keeps the code and msg from a JSON body, except for 403,
 * which keeps the HTTP status. A body that cannot be read, and any other failure, become -100.
 */
package com.welveno.android.ad.network

import java.io.IOException
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
class ResultTransformerTest {

    private fun errorOf(call: suspend () -> ApiResponse<Any>): BusinessException = runBlocking {
        (ResultTransformer.asResult(call) as Result.Error).error
    }

    /**
     * Returns Nothing because it only throws, so it fits as the body of any call passed to
     * errorOf.
     */
    private fun httpError(status: Int, body: String): Nothing =
        throw HttpException(Response.error<Any>(status, ResponseBody.create(MediaType.parse("application/json"), body)))

    @Test
    fun serverErrorCodeIsKept() {
        var successCalled = false
        val error = runBlocking {
            (ResultTransformer.asResult({ ApiResponse<Any>(5001, "busy", "x") }, { successCalled = true }) as Result.Error).error
        }
        assertEquals(5001, error.errorCode)
        assertEquals("busy", error.errorMessage)
        assertFalse(successCalled)
        // The server's code and msg in an HTTP error body.
        val fromBody = errorOf { httpError(500, """{"code":4001,"msg":"bad device"}""") }
        assertEquals(4001, fromBody.errorCode)
        assertEquals("bad device", fromBody.errorMessage)
    }

    @Test
    fun forbiddenKeepsHttpStatusAndOtherFailuresMapToMinus100() {
        assertEquals(403, errorOf { httpError(403, """{"code":1,"msg":"ignored"}""") }.errorCode)
        assertEquals(-100, errorOf { httpError(502, "<html>gateway</html>") }.errorCode)
        assertEquals(-100, errorOf { httpError(500, "") }.errorCode)
        assertEquals(-100, errorOf { throw IOException("offline") }.errorCode)
    }
}
