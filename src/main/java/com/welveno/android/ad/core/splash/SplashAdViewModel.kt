/*
 * Holds splash screen state that survives configuration changes: a splash ad counter and a view of
 * the SDK's init state.
 */
package com.welveno.android.ad.core.splash

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welveno.android.ad.core.AdSdk
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn

class SplashAdViewModel : ViewModel() {

    var currentSplashAdCount: Int = 0

    /**
     * Starts as Idle and mirrors AdSdk.adInitState. It keeps collecting for five seconds after the
     * last subscriber leaves, so a quick rotation does not restart the upstream.
     */
    val adInitState: StateFlow<AdSdk.AdInitState> = AdSdk.adInitState.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = AdSdk.AdInitState.Idle
    )
}
