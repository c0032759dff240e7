package com.welveno.android.ad.core

/**
 * Hook for privacy dialog outcomes; onAccept receives a continuation to run afterwards.
 */
interface PrivacyDialogBlockChain {

    // use case of the user accepted the privacy policy
    fun onAccept(afterCall: () -> Unit)

    // use case of the user denied the privacy policy
    fun onDenied()
}
