/*
 * Maps reward outcomes onto two lambdas: rewards call rewardAction, and invalid codes go to
 * invalidAction, except 200, which also calls rewardAction.
 */
package com.welveno.android.ad.core

class LocalRewardAdCallback(
    private val rewardAction: () -> Unit,
    private val invalidAction: (Int) -> Unit
): RewardAdRenderCallback {

    override fun onReward() {
        rewardAction.invoke()
    }

    override fun onInvalid(code: Int) {
        // An invalid code of 200 still counts as a granted reward
        if (code == ErrorCode.Success) {
            rewardAction.invoke()
        }else {
            invalidAction(code)
        }
    }

    /**
     * Closing the ad triggers nothing, so only reward or invalid events reach the lambdas.
     */
    override fun onAdClosed(ad: Ad) = Unit
}
