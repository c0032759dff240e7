/*
 * Loads a locally served reward video as an AdLoadState. It first checks the network and shows a
 * toast on failure. It then asks AdLoopPlayCache whether a local reward may load now. Only after
 * both checks pass does it fetch a random video from the ad repository and wrap it in
 * LocalRewardAd.
 */
package com.welveno.android.ad.core.reward

import android.app.Activity
import com.welveno.android.ad.core.AdLoadState
import com.welveno.android.ad.core.AdLoader
import com.welveno.android.ad.core.AdLoaders
import com.welveno.android.ad.core.ErrorCode
import com.welveno.android.ad.network.Result
import com.welveno.android.ad.repository.Repositories
import com.welveno.android.ad.repository.localcache.AdLoopPlayCache
import com.welveno.android.ad.utils.AdLog
import com.welveno.android.ad.utils.NetworkUtils

class LocalRewardAdLoader : AdLoader {

    private val TAG = "CJAdSdk.AdLoad.Feed"

    override suspend fun load(activity: Activity): AdLoadState {
        if (!NetworkUtils.isNetworkConnected) {
            AdLoaders.toast(activity, "当前网络状态不佳")
            return AdLoadState.Error(ErrorCode.ErrorNetworkInvalid, "当前网络状态不佳")
        }

        if (!AdLoopPlayCache.canLoadLocalReward()) {
            AdLog.d(TAG, "local reward video can not load this time. skip.")
            // When the cache refuses, the result is an Error state carrying ErrorCode.Success; it
            // is only logged and shows no toast.
            return AdLoadState.Error(ErrorCode.Success, "local reward ad can not load this time. skip.")
        }

        AdLog.d(TAG, "start to local random reward video.")
        return when (val result = Repositories.adRepository.loadRandomVideo()) {
            is Result.Success -> {
                AdLog.d(TAG, "local random reward video load success.")
                AdLoadState.Success(LocalRewardAd(result.data))
            }

            is Result.Error -> {
                // The repository's error message is passed through, and any Result variant other
                // than Success or Error throws.
                AdLoadState.Error(ErrorCode.ErrorInternalApi, result.error.errorMessage)
            }

            else -> throw IllegalStateException("should not reached.")
        }
    }
}
