/*
 * Each call yields the process lifecycle's coroutine scope, fetched on demand.
 */
package com.welveno.android.ad.core

import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope

private val AdLoadersAppScope = {
    ProcessLifecycleOwner.get().lifecycleScope
}
