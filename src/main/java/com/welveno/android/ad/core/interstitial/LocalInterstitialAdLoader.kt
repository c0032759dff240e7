/*
 * Loads a random local insert ad from the repository when the loop-play cache allows it, and turns
 * the repository result into a load state.
 */
package com.welveno.android.ad.core.interstitial

import android.app.Activity
import androidx.annotation.RestrictTo
import com.welveno.android.ad.core.AdLoadState
import com.welveno.android.ad.core.AdLoader
import com.welveno.android.ad.core.ErrorCode
import com.welveno.android.ad.network.Result
import com.welveno.android.ad.repository.Repositories
import com.welveno.android.ad.repository.localcache.AdLoopPlayCache
import com.welveno.android.ad.utils.AdLog

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class LocalInterstitialAdLoader : AdLoader {
    override suspend fun load(activity: Activity): AdLoadState {
        /* 本地插屏广告 */
        if (!AdLoopPlayCache.canLoadLocalInsert()) {
            AdLog.d("CJAdSdk.AdLoad.Feed", "local insert ad can not load this time. skip.")
            // A skipped turn comes back as an Error state whose code is ErrorCode.Success rather
            // than a failure code.
            return AdLoadState.Error(ErrorCode.Success, "local insert ad can not load this time. skip.")
        }

        AdLog.d("CJAdSdk.AdLoad.Feed", "start to local random insert ad.")

        // Success wraps the bean in LocalInterstitialAd. A repository error becomes
        // ErrorInternalApi with the repository's message. Any other Result subtype throws
        // IllegalStateException.
        return when (val insertResult = Repositories.adRepository.loadRandomInsert()) {
            is Result.Success -> {
                AdLog.d("CJAdSdk.AdLoad.Feed", "local random insert ad load success.")
                AdLoadState.Success(LocalInterstitialAd(insertResult.data))
            }
            is Result.Error -> {
                AdLog.d("CJAdSdk.AdLoad.Feed", "local random random insert ad load failed, code ${insertResult.error.errorCode}, message ${insertResult.error.errorMessage}")
                AdLoadState.Error(ErrorCode.ErrorInternalApi, insertResult.error.errorMessage)
            }
            else -> {
                error("should not reached.")
            }
        }
    }
}
