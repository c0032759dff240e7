/*
 * Loads a feed ad by id from the ad repository and turns the repository result into an
 * AdLoadState. On success the data is wrapped in a LocalFeedAd. On error both the code and message
 * are logged.
 */
package com.welveno.android.ad.core.feed

import android.app.Activity
import androidx.annotation.RestrictTo
import com.welveno.android.ad.core.AdLoadState
import com.welveno.android.ad.core.AdLoader
import com.welveno.android.ad.core.ErrorCode
import com.welveno.android.ad.network.Result
import com.welveno.android.ad.repository.Repositories
import com.welveno.android.ad.utils.AdLog

/**
 * 测试本地信息流加载器
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
class TestLocalFeedAdLoader(val id: String) : AdLoader {
    override suspend fun load(activity: Activity): AdLoadState {
        AdLog.d("CJAdSdk.AdLoad.Feed", "start to local feed with id $id.")
        val result = Repositories.adRepository.loadFeedAd(id)
        return when (result) {
            is Result.Success -> {
                AdLog.d("CJAdSdk.AdLoad.Feed", "local feed with id $id load success.")
                AdLoadState.Success(LocalFeedAd(result.data))
            }

            is Result.Error -> {
                AdLog.d(
                    "CJAdSdk.AdLoad.Feed",
                    "local feed with id $id load failed, code ${result.error.errorCode}, message ${result.error.errorMessage}"
                )
                // The repository's own error code goes only to the log. Callers always receive
                // ErrorInternalApi together with the repository message.
                AdLoadState.Error(ErrorCode.ErrorInternalApi, result.error.errorMessage)
            }

            else -> error("should not reached.")
        }
    }
}
