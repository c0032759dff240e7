/*
 * Wraps a loaded SDK splash ad with its request id and cold-launch flag, exposing the SDK's splash
 * view, destroying through its mediation manager, and converting the shown eCPM with
 * ReportHelper.toCpmInt, or giving 0 when any part of that chain is null.
 */
package com.welveno.android.ad.core.splash

import android.view.View

import androidx.annotation.RestrictTo

import com.bytedance.sdk.openadsdk.CSJSplashAd
import com.welveno.android.ad.core.Ad
import com.welveno.android.ad.repository.ReportHelper

@RestrictTo(RestrictTo.Scope.LIBRARY)
class SplashAd(
    val splashAd: CSJSplashAd,
    private val reqId: String,
    val coldLaunch: Boolean
) : Ad {

    override val adView: View? get() = splashAd.splashView

    override fun destroy() {
        splashAd.mediationManager?.destroy()
    }

    override val cpm: Int get() {
        splashAd.mediationManager?.showEcpm?.ecpm?.let {
            return ReportHelper.toCpmInt(it)
        }
        return 0
    }
    override val requestId get() = reqId
}
