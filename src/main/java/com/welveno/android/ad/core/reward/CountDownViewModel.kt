/*
 * Keeps a countdown value in a StateFlow, and a background coroutine lowers it by one about once a
 * second while the countdown is active. startCountDown sets the value and turns the countdown on.
 * pauseCountDown and resumeCountDown only flip a volatile flag that the loop polls. getRemaining
 * and isCountDownCompleted read the current value directly.
 */
package com.welveno.android.ad.core.reward

import androidx.annotation.RestrictTo
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@RestrictTo(RestrictTo.Scope.LIBRARY)
class CountDownViewModel : ViewModel() {

    private val _countDownState = MutableStateFlow(0)
    /**
     * Shares the mutable state through viewModelScope and keeps it collected for 5 s after the
     * last subscriber leaves; its initial value is the state at construction, which is 0.
     */
    val countDownFlow: StateFlow<Int> = _countDownState.stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(5000), _countDownState.value
    )

    /**
     * Written by callers and read by the loop on Dispatchers.Default, so it needs volatile
     * visibility.
     */
    @Volatile
    private var countDownActive = false

    init {
        // Decrements the remaining time once per second while the countdown is active.
        viewModelScope.launch(Dispatchers.Default) {
            for (i in 0 until Int.MAX_VALUE) {
                // While paused, the loop rechecks every 100 ms, so a resume takes effect within
                // about that long.
                if (!countDownActive) { delay(100); continue }
                // A pause made during this one-second delay does not cancel the decrement that
                // follows it.
                delay(1000)

                // Nothing clamps the value at zero, so an active countdown keeps going negative;
                // isCountDownCompleted uses <= 0 for that reason.
                _countDownState.update {
                    it - 1
                }
            }
        }
    }

    fun startCountDown(time: Int) {
        // For example, startCountDown(5) reads 4 about one second later and 0 after about five
        // seconds.
        _countDownState.value = time
        countDownActive = true
    }

    fun getRemaining() = _countDownState.value

    fun isCountDownCompleted() = (_countDownState.value <= 0)

    fun pauseCountDown() {
        countDownActive = false
    }

    fun resumeCountDown() {
        countDownActive = true
    }
}
