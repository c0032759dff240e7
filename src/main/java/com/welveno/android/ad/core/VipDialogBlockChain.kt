package com.welveno.android.ad.core

/**
 * deniedWithAd has an empty default, so implementers need only onAccept and onDenied.
 */
interface VipDialogBlockChain {

    // use case of the user click the positive button of vip dialog
    fun onAccept(
        afterCall: (dialogHidden: Int) -> Unit,
        exitFlow: Boolean = true
    )

    // use case of the user click the negative button of vip dialog
    // 默认的实现，是不需要客户端管理的
    fun deniedWithAd(
        onReward: (dialogHidden: Int) -> Unit,
        exitFlow: Boolean = true
    ) {
    }

    // use case of the user clicked the nagging-button
    fun onDenied()
}
