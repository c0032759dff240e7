package com.welveno.android.ad.repository.model

import androidx.annotation.Keep
import androidx.annotation.LayoutRes
import com.welveno.android.ad.core.R

/**
 * 本地信息流广告
 */
@Keep
data class FeedBean(
    var title: String?,
    var intro: String?,
    /** 顶部图片 */
    var topUrl: String?,
    /** 第二张图片 */
    var url: String?,
    var buttonText: String?,
    var buttonTextColor: String?,
    var buttonColor: String?,
    var buttonBorderColor: String?,
    var jumpType: String?,
    var jumpUrl: String?,
    /** 广告平台：1、3、5、7 各显示其平台标识，其他不显示 */
    var adPlatform: String?,
) {
    /** 渲染信息流模板的布局 */
    @get:LayoutRes
    val layoutRes: Int
        get() = R.layout.layout_feed_template
}
