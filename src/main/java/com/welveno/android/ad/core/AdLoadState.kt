/*
 * Ad load result: either the loaded Ad or an error code with an optional message.
 */
package com.welveno.android.ad.core

import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY)
sealed interface AdLoadState {
    data class Success(val ad: Ad): AdLoadState
    data class Error(val code: Int, val message:String?): AdLoadState
}
