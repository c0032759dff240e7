/*
 * A workflow node that shows the host's VIP guide dialog and turns the user's choice into rewarded
 * ad plays through VipDialogBlockChain. Both accepting paths start a rewarded ad and report its
 * result code to the host first. The node exits after a success, or after a failure only when
 * exitFlow is true; otherwise the flow stays on this node. A plain denial exits at once.
 */
package com.welveno.android.ad.workflow

import android.app.Activity
import com.welveno.android.ad.core.AdLoaders
import com.welveno.android.ad.core.ErrorCode
import com.welveno.android.ad.core.VipDialogBlockChain
import com.welveno.android.ad.repository.localcache.AdLocalCache
import com.welveno.android.ad.utils.AdLog

/**
 * 会员引导弹窗结点
 */
class VipDialogNode(private val activity: Activity,
                    private val callback: WorkFlows.MainFlowCallback) : WorkFlowNode {
    override fun enter(workFlow: WorkFlow) {
        if (activity.isFinishing || activity.isDestroyed) {
            AdLog.d("CJAdSdk.WorkFlow", "VipDialogNode enter, but activity is destroyed, skip.")
            exit(workFlow)
            return
        }
        callback.showVipDialog(object : VipDialogBlockChain {
            override fun onAccept(afterCall: (Int) -> Unit, exitFlow: Boolean) {
                val rewardCall: (Int) -> Unit = { award: Int ->
                    afterCall(award)
                    if (award == ErrorCode.Success) {
                        // Only a successful reward here marks the dialog as shown, so
                        // enterCondition skips it on later runs. A denial or a failed ad leaves it
                        // to appear again.
                        AdLocalCache.vipDialogShowed = true
                        exit(workFlow)
                    } else if (exitFlow) {
                        exit(workFlow)
                    }
                }
                AdLoaders.startRewardAd(activity, onReward = {
                    rewardCall(ErrorCode.Success)
                }, onInvalid = { award ->
                    rewardCall(award)
                })
            }

            override fun deniedWithAd(onReward: (Int) -> Unit, exitFlow: Boolean) {    //免广告被拒绝，激励视频
                AdLoaders.startRewardAd(activity, onReward = {
                    onReward(ErrorCode.Success)
                    exit(workFlow)
                }, onInvalid = { award ->
                    onReward(award)
                    if (award == ErrorCode.Success) {
                        exit(workFlow)
                    } else if (exitFlow) {
                        exit(workFlow)
                    }
                })
            }

            override fun onDenied() {
                exit(workFlow)
            }
        })
        AdLog.d("CJAdSdk.WorkFlow", "VipDialogNode enter, show vip dialog.")
    }

    override fun enterCondition(): Boolean {
        return !AdLocalCache.vipDialogShowed && !activity.isFinishing && !activity.isDestroyed
    }
}
