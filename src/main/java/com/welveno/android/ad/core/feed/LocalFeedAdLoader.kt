/*
 * Loads a random locally stored feed ad from the ad repository when AdLoopPlayCache allows it. It
 * returns a LocalFeedAd on success and an AdLoadState.Error when loading is skipped or fails.
 */
package com.welveno.android.ad.core.feed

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
internal class LocalFeedAdLoader : AdLoader {
    override suspend fun load(activity: Activity): AdLoadState {
        if (!AdLoopPlayCache.canLoadLocalFeed()) {
            AdLog.d(
                "CJAdSdk.AdLoad.Feed",
                "local feed ad can not load this time. skip."
            )
            // The skip is still an Error state, but it carries ErrorCode.Success rather than a
            // failure code, and the repository is never called.
            return AdLoadState.Error(
                ErrorCode.Success,
                "local feed ad can not load this time. skip."
            )
        }
        AdLog.d(
            "CJAdSdk.AdLoad.Feed",
            "start to local random feed."
        )
        // Result is matched on its two shown subtypes; any other subtype throws
        // IllegalStateException.
        return when (val result = Repositories.adRepository.loadRandomFeed()) {
            is Result.Success -> {
                AdLog.d(
                    "CJAdSdk.AdLoad.Feed",
                    "local random feed load success."
                )
                AdLoadState.Success(LocalFeedAd(result.data))
            }

            is Result.Error -> {
                AdLog.d(
                    "CJAdSdk.AdLoad.Feed",
                    "local random feed load failed, code ${result.error.errorCode}, message ${result.error.errorMessage}"
                )
                // A repository failure maps to ErrorInternalApi with the repository's message. The
                // repository's own error code appears only in the log.
                AdLoadState.Error(
                    ErrorCode.ErrorInternalApi,
                    result.error.errorMessage
                )
            }

            else -> throw IllegalStateException("should not reached.")
        }
    }

}
