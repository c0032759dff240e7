/*
 * Runs a list of nodes in order, entering each node whose enterCondition holds and skipping the
 * rest. start enters the first qualifying node. Each node calls next through exit when it is done,
 * and next looks only at later list positions. When no node qualifies, currentNode becomes null
 * and onComplete runs.
 */
package com.welveno.android.ad.workflow

import com.welveno.android.ad.utils.AdLog

/**
 * 工作流程
 */
class SequenceWorkFlow(
    private val nodes: List<WorkFlowNode>,
    private val onComplete: () -> Unit = {}
) :
    WorkFlow {

    private var currentNode: WorkFlowNode? = null

    override fun next() {
        val currentNode = this.currentNode ?: run {
            AdLog.e("CJAdSdk.WorkFlow", "current node is null, forget to call start() ? ")
            return
        }
        // indexOf returns the first equal element, so a node instance listed twice always resumes
        // from its first position.
        val currentIndex = nodes.indexOf(currentNode)
        if (currentIndex == -1) {
            return
        }
        //循环处理，直到找到下一个符合条件的结点
        val nextNode = nodes
            .withIndex()
            .find { it.index > currentIndex && it.value.enterCondition() }
            ?.value
        // With nodes [A, B, C] and B's condition false, next after A enters C. next after C clears
        // currentNode and runs onComplete, so any further next only logs an error.
        this.currentNode = nextNode
        if (nextNode == null) {
            AdLog.d("CJAdSdk.WorkFlow", "nextNode not found, work flow exit.")
            onComplete()
            return
        }
        AdLog.d("CJAdSdk.WorkFlow", "nextNode found, ready to enter.")
        nextNode.enter(this)
    }

    override fun start() {
        // If no node qualifies, nothing is entered and the flow completes at once.
        val firstNode = nodes.find { it.enterCondition() }
        this.currentNode = firstNode
        if (firstNode == null) onComplete() else firstNode.enter(this)
    }
}
