/*
 * Builds the startup sequence as a list of WorkFlowNode objects and hands it to SequenceWorkFlow,
 * whose completion lambda calls onFlowComplete. The cached flags are read once while the list is
 * built, so later changes to them do not alter a flow already started. The dialog nodes receive
 * the caller's MainFlowCallback.
 */
package com.welveno.android.ad.workflow

import android.app.Activity
import com.welveno.android.ad.core.PrivacyDialogBlockChain
import com.welveno.android.ad.core.VipDialogBlockChain
import com.welveno.android.ad.repository.localcache.AdLocalCache

/**
 * WorkFlows —— 开机首页流程构建器。
 *
 * [startMainFlow] / [startSimpleMainFlow] — 开机首页流程（插屏、隐私、VIP）
 */
object WorkFlows {
    @JvmStatic
    fun startMainFlow(activity: Activity, callback: MainFlowCallback) {
        // With neither flag set, the list is interstitial, VIP dialog, interstitial, privacy
        // dialog. With the VIP dialog already shown but privacy not agreed, it is interstitial,
        // privacy dialog, interstitial. With both set, it is a single interstitial.
        val nodes = buildList<WorkFlowNode> {
            // 所有用户都插屏
            add(InterstitialNode(activity))

            // VIP Dialog - 根据缓存标志决定是否显示
            val needShowVipDialog = !AdLocalCache.vipDialogShowed
            if (needShowVipDialog) {
                add(VipDialogNode(activity, callback))
                add(InterstitialNode(activity)) // 在 VIP 后插插屏广告
            }

            // 隐私对话框检查
            val needShowPrivacyDialog = !AdLocalCache.isPrivacyAgree
            if (needShowPrivacyDialog) {
                add(PrivacyDialogNode(activity, callback))
                // 仅当 VIP Dialog 已经显示过时，才在隐私后追加插屏广告
                if (!needShowVipDialog) {
                    add(InterstitialNode(activity))
                }
            }

        }
        SequenceWorkFlow(nodes) { callback.onFlowComplete() }.start()
    }

    @JvmStatic
    fun startSimpleMainFlow(activity: Activity, callback: MainFlowCallback) {
        // Gives two interstitials, or four nodes when privacy is not yet agreed.
        val nodes = buildList<WorkFlowNode> {
            // 所有用户都显示插屏
            add(InterstitialNode(activity))
            add(InterstitialNode(activity))
            // 隐私对话框检查
            val needShowPrivacyDialog = !AdLocalCache.isPrivacyAgree
            if (needShowPrivacyDialog) {
                add(PrivacyDialogNode(activity, callback))
                add(InterstitialNode(activity)) // 在隐私后追加一次插屏广告
            }
        }
        SequenceWorkFlow(nodes) { callback.onFlowComplete() }.start()
    }

    interface MainFlowCallback {
        fun showPrivacyDialog(chain: PrivacyDialogBlockChain, strictMode: Boolean)

        fun showVipDialog(chain: VipDialogBlockChain)

        // 流程全部完成后回调（可选）
        fun onFlowComplete() {}
    }
}
