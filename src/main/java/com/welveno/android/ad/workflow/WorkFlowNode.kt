/*
 * Contract for nodes a WorkFlow drives: enterCondition gates entry, enter does the work, and exit
 * by default advances through next.
 */
package com.welveno.android.ad.workflow

/**
 * 工作流程结点
 */
interface WorkFlowNode {
    /**
     * 进入该结点
     */
    fun enter(workFlow: WorkFlow)

    /**
     * 进入该结点的条件，返回false则跳过
     */
    fun enterCondition(): Boolean {
        return true
    }

    /**
     * 离开该结点时调用，默认调用下一个
     */
    fun exit(workFlow: WorkFlow) {
        workFlow.next()
    }
}
