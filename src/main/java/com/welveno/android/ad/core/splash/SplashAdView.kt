/*
 * The contract a splash screen's UI fulfils: it runs and cancels a progress animation, finds and
 * clears the ad container, and builds its own content view.
 */
package com.welveno.android.ad.core.splash

import android.content.Context
import android.view.View
import android.widget.FrameLayout

interface SplashAdView {

    /**
     * 开始进度条动画
     */
    fun startProgressAnimation()

    /**
     * 取消进度条动画
     */
    fun cancelProgressAnimation()

    /**
     * 查找广告容器
     */
    fun findSplashContainer(): FrameLayout

    /**
     * 移除广告容器中所有View
     */
    fun removeAllViewsInContainer()

    /**
     * 创建开屏广告自定义的UI
     */
    fun createContentView(context: Context): View
}
