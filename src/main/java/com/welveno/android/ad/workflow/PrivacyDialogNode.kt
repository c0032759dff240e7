/*
 * A workflow node that shows the host's privacy dialog until the user agrees. Accepting stores the
 * agreement, runs the host's afterCall and exits to the next node. Denying kills the process, so
 * the flow never continues.
 */
package com.welveno.android.ad.workflow

import android.app.Activity
import com.welveno.android.ad.core.PrivacyDialogBlockChain
import com.welveno.android.ad.repository.localcache.AdLocalCache
import com.welveno.android.ad.utils.AdLog
import kotlin.system.exitProcess

/**
 * 隐私协议弹窗结点
 */
class PrivacyDialogNode(private val activity: Activity,
                        private val callback: WorkFlows.MainFlowCallback) : WorkFlowNode {
    override fun enter(workFlow: WorkFlow) {
        // Skipping still calls exit, so the flow advances instead of stalling on a dead Activity.
        if (activity.isFinishing || activity.isDestroyed) {
            AdLog.d("CJAdSdk.WorkFlow", "PrivacyDialogNode enter, but activity is destroyed, skip.")
            exit(workFlow)
            return
        }
        callback.showPrivacyDialog(object : PrivacyDialogBlockChain {
            override fun onAccept(afterCall: () -> Unit) {
                // Stored before exit, so enterCondition fails on any later run and this node is
                // skipped.
                AdLocalCache.isPrivacyAgree = true
                AdLog.d("CJAdSdk.WorkFlow", "PrivacyDialog onAccept.")
                afterCall()
                exit(workFlow)
            }
            override fun onDenied() {
                //用户不同意隐私协议，直接关闭
                android.os.Process.killProcess(android.os.Process.myPid())
                exitProcess(0)
            }
        }, false)
        AdLog.d("CJAdSdk.WorkFlow", "PrivacyDialogNode enter, show privacy dialog.")
    }

    override fun enterCondition(): Boolean {
        return !AdLocalCache.isPrivacyAgree && !activity.isFinishing && !activity.isDestroyed
    }
}
