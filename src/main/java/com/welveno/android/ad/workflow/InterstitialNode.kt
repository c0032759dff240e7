/*
 * A workflow node that shows an interstitial ad for its Activity. It exits to the next node when
 * AdLoaders.startInterstitialAd invokes its trailing lambda.
 */
package com.welveno.android.ad.workflow

import android.app.Activity
import com.welveno.android.ad.core.AdLoaders
import com.welveno.android.ad.utils.AdLog

/**
 * 插屏广告节点
 */
class InterstitialNode(private val activity: Activity) : WorkFlowNode {
    override fun enter(workFlow: WorkFlow) {
        AdLog.d("CJAdSdk.WorkFlow", "InterstitialNode enter.")
        AdLoaders.startInterstitialAd(activity) {
            exit(workFlow)
        }
    }
}
