/*
 * Carries four loop-play strings, one per ad type, read by Gson under the keys named in
 * SerializedName. save copies them into AdLoopPlayCache and puts "101001" in place of any empty
 * one.
 */
package com.welveno.android.ad.repository.model

import androidx.annotation.Keep
import com.welveno.android.ad.repository.localcache.AdLoopPlayCache
import com.google.gson.annotations.SerializedName

/**
 * Keep stops code shrinking from removing or renaming this class, so the SerializedName keys still
 * match.
 */
@Keep
data class AdLoopPlayBean(

    /** 视频广告轮询配置，为空时保存 101001 */
    @SerializedName("videoLoopPlay") var videoLoopPlay: String = "",

    /** 信息流广告轮询配置，为空时保存 101001 */
    @SerializedName("feedLoopPlay") var feedLoopPlay: String = "",

    /** 开屏广告轮询配置，为空时保存 101001 */
    @SerializedName("splashLoopPlay") var splashLoopPlay: String = "",

    /** 插屏广告轮询配置，为空时保存 101001 */
    @SerializedName("insertLoopPlay") var insertLoopPlay: String = ""
) {
    /**
     * Each field is checked on its own, so one empty field is replaced without touching the
     * others. Only "" is replaced; " " is stored as it is.
     */
    fun save() {
        if (videoLoopPlay.isEmpty()) {
            AdLoopPlayCache.videoLoopPlay = "101001"
        } else {
            AdLoopPlayCache.videoLoopPlay = this.videoLoopPlay
        }
        if (feedLoopPlay.isEmpty()) {
            AdLoopPlayCache.feedLoopPlay = "101001"
        } else {
            AdLoopPlayCache.feedLoopPlay = this.feedLoopPlay
        }
        if (splashLoopPlay.isEmpty()) {
            AdLoopPlayCache.splashLoopPlay = "101001"
        } else {
            AdLoopPlayCache.splashLoopPlay = this.splashLoopPlay
        }
        if (insertLoopPlay.isEmpty()) {
            AdLoopPlayCache.insertLoopPlay = "101001"
        } else {
            AdLoopPlayCache.insertLoopPlay = this.insertLoopPlay
        }
    }
}
