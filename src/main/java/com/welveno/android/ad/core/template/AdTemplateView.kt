package com.welveno.android.ad.core.template

import android.content.Context
import android.view.LayoutInflater
import android.view.View

import androidx.annotation.LayoutRes

/**
 * 处理广告模板
 */
interface AdTemplateView<T> {
    /**
     * 创建视图
     */
    fun createView(inflater: LayoutInflater, @LayoutRes layoutRes: Int): View

    /**
     * 绑定数据
     */
    fun bindTemplate(context: Context, data: T)
}
