/*
 * Checks that Gson parsing of DramaFeedRsp yields an empty data list when data is missing, and one
 * entry per JSON element otherwise.
 */
package com.bytedance.sdk.djx.proguard.drama

import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test

class DramaFeedRspTest {

    @Test
    fun dataIsEmptyWithoutPayloadAndTheFeedsWithOne() {
        assertEquals(0, Gson().fromJson("""{"code":0}""", DramaFeedRsp::class.java).getData().size)
        assertEquals(2, Gson().fromJson("""{"code":0,"data":[{},{}]}""", DramaFeedRsp::class.java).getData().size)
    }
}
