/*
 * Loads one local insert ad by a fixed id from the repository. The result is mapped the same way
 * as in LocalInterstitialAdLoader, but without the loop-play cache check.
 */
package com.welveno.android.ad.core.interstitial

import android.app.Activity
import androidx.annotation.RestrictTo
import com.welveno.android.ad.core.AdLoadState
import com.welveno.android.ad.core.AdLoader
import com.welveno.android.ad.core.ErrorCode
import com.welveno.android.ad.network.Result
import com.welveno.android.ad.repository.Repositories
import com.welveno.android.ad.utils.AdLog

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class TestLocalInterstitialAdLoader(private val id: String) : AdLoader {
    override suspend fun load(activity: Activity): AdLoadState {
        AdLog.d("CJAdSdk.AdLoad.Feed", "start to local insert ad with id $id.")

        // Success wraps the bean in LocalInterstitialAd. An error becomes ErrorInternalApi with
        // the repository's message. Any other Result subtype throws IllegalStateException.
        return when (val insertResult = Repositories.adRepository.loadInsertAd(id)) {
            is Result.Success -> {
                AdLog.d("CJAdSdk.AdLoad.Feed", "local insert ad with id $id load success.")
                AdLoadState.Success(LocalInterstitialAd(insertResult.data))
            }
            is Result.Error -> {
                AdLog.d("CJAdSdk.AdLoad.Feed", "local random insert ad with id $id load failed, code ${insertResult.error.errorCode}, message ${insertResult.error.errorMessage}")
                AdLoadState.Error(ErrorCode.ErrorInternalApi, insertResult.error.errorMessage)
            }
            else -> {
                error("should not reached.")
            }
        }
    }
}
