/*
 * The phases a splash ad moves through; only LoadSuccess carries data, the loaded ad.
 */
package com.welveno.android.ad.core.splash

import com.welveno.android.ad.core.Ad

sealed interface SplashAdState {
    data object Idle : SplashAdState

    data object Loading : SplashAdState

    data class LoadSuccess(val ad: Ad) : SplashAdState

    data object Shown : SplashAdState

    data object Closed : SplashAdState
}
