/*
 * Wraps a repository VideoBean as an Ad with an empty request id, no view and nothing to release,
 * so the renderer can read the bean.
 */
package com.welveno.android.ad.core.reward

import android.view.View
import androidx.annotation.RestrictTo
import com.welveno.android.ad.core.Ad
import com.welveno.android.ad.repository.model.VideoBean

@RestrictTo(RestrictTo.Scope.LIBRARY)
class LocalRewardAd(val adBean: VideoBean) : Ad {

    override val requestId: String get() {
        return ""
    }

    override val adView: View? get() {
        return null
    }

    override fun destroy() {
    }
}
