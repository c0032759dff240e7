package com.welveno.android.ad.workflow

/**
 * 工作流程：start 进入第一个结点，next 进入下一个结点
 */
interface WorkFlow {
    fun start()

    fun next()
}
