/*
 * Wraps a SplashBean as an Ad with an empty request id, no view and a no-op destroy.
 */
package com.welveno.android.ad.core.splash

import android.view.View

import androidx.annotation.RestrictTo

import com.welveno.android.ad.core.Ad
import com.welveno.android.ad.repository.model.SplashBean

@RestrictTo(RestrictTo.Scope.LIBRARY)
class LocalSplashAd(val adBean: SplashBean) : Ad {

    override val requestId: String = ""

    override fun destroy() {}

    override val adView: View? = null
}
