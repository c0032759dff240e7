/*
 * Extension helpers that pick the first or last DramaDetail from a mixed DramaFeed list, giving
 * null when the list holds none.
 */
package com.bytedance.sdk.djx.proguard.drama

import com.bytedance.sdk.djx.model.DramaDetail
import com.bytedance.sdk.djx.model.DramaFeed

internal fun List<DramaFeed>.getFirstDramaDetail(): DramaDetail? {
    return filterIsInstance<DramaDetail>().firstOrNull()
}

internal fun List<DramaFeed>.getLastDramaDetail(): DramaDetail? {
    return filterIsInstance<DramaDetail>().lastOrNull()
}
