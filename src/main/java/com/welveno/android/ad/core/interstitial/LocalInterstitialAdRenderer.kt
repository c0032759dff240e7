/*
 * Shows a local insert ad by launching LocalInsertAdActivity.
 */
package com.welveno.android.ad.core.interstitial

import android.app.Activity
import androidx.annotation.RestrictTo
import com.welveno.android.ad.activity.LocalInsertAdActivity
import com.welveno.android.ad.core.AdRenderCallback
import com.welveno.android.ad.core.AdRenderer

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class LocalInterstitialAdRenderer(private val activity: Activity) : AdRenderer<LocalInterstitialAd, AdRenderCallback> {
    override fun render(ad: LocalInterstitialAd, renderCallback: AdRenderCallback) {
        // Both static fields are set before launch. onAdShow is called right after the launch
        // request, with 0 width and height, without waiting for the screen to appear.
        LocalInsertAdActivity.cacheAd = ad
        LocalInsertAdActivity.cacheAdRenderCallback = renderCallback
        LocalInsertAdActivity.launch(activity, ad.adBean)
        renderCallback.onAdShow(ad, 0, 0)
    }
}
