/*
 * Loads a splash ad from local data instead of an ad network. It first asks AdLoopPlayCache
 * whether a local splash may load now. If not, it returns an Error state carrying
 * ErrorCode.Success. Otherwise it suspends on the repository's random splash request. It wraps the
 * resulting bean in LocalSplashAd, or maps a failure to ErrorInternalApi.
 */
package com.welveno.android.ad.core.splash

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
class LocalSplashAdLoader : AdLoader {

    override suspend fun load(activity: Activity): AdLoadState {
        if (!AdLoopPlayCache.canLoadLocalSplash()) {
            AdLog.d("CJAdSdk.AdLoad.Feed", "local splash ad can not load this time. skip.")
            return AdLoadState.Error(ErrorCode.Success, "local splash ad can not load this time. skip.")
        }
        AdLog.d("CJAdSdk.AdLoad.Feed", "start to local random splash ad.")
        return when (val result = Repositories.adRepository.loadRandomSplash()) {
            is Result.Success -> {
                AdLog.d("CJAdSdk.AdLoad.Feed", "local random splash ad load success.")
                AdLoadState.Success(LocalSplashAd(result.data))
            }

            is Result.Error -> {
                AdLog.d("CJAdSdk.AdLoad.Feed", "local random random splash ad load failed, code ${result.error.errorCode}, message ${result.error.errorMessage}")
                // The repository's error code is only logged; just its message is passed on with
                // ErrorInternalApi.
                AdLoadState.Error(ErrorCode.ErrorInternalApi, result.error.errorMessage)
            }

            else -> throw IllegalStateException("should not reached.")
        }
    }
}
