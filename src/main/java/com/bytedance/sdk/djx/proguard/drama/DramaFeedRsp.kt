/*
 * Response type for a drama feed request, exposing its data as a DramaFeed list beside nullable
 * drama and episode-status fields.
 */
package com.bytedance.sdk.djx.proguard.drama

import com.bytedance.sdk.djx.model.DJXEpisodeStatus
import com.bytedance.sdk.djx.model.Drama
import com.bytedance.sdk.djx.model.DramaFeed
import com.bytedance.sdk.djx.net.api.BaseDjxRsp

class DramaFeedRsp : BaseDjxRsp() {
    var drama: Drama? = null
    var episodeStatuses: List<DJXEpisodeStatus>? = null
    /**
     * Casts the base data to a nullable DramaFeed list; a null payload becomes an empty list, so
     * callers never get null here.
     */
    override fun getData(): List<DramaFeed> {
        return super.getData() as List<DramaFeed>? ?: emptyList()
    }
}
