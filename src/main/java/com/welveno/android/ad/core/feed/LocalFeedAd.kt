/*
 * Holds a locally stored FeedBean as an Ad with no request id and no SDK view. feedAdView holds a
 * view set from outside, and destroy only clears that reference.
 */
package com.welveno.android.ad.core.feed

import android.view.View
import androidx.annotation.RestrictTo
import com.welveno.android.ad.core.Ad
import com.welveno.android.ad.repository.model.FeedBean

/**
 * 本地信息流广告
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class LocalFeedAd(val adBean: FeedBean) :
    Ad {
    override fun destroy() {
        feedAdView = null
    }

    override val adView: View?
        get() = null
    override val requestId: String
        get() = ""

    var feedAdView: View? = null
}
