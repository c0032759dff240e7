package com.welveno.android.ad.repository.model

import androidx.annotation.Keep

/**
 * 配置视频文件bean
 */
@Keep
data class VideoBean(
    var videoUrl: String?,
    var jumpType: String?,
    var jumpUrl: String?,
    var imgUrl: String?,
)
