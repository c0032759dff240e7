/*
 * Routes the SDK's logging through Timber under tags that all start with CJAdSdk. init plants one
 * DebugTree-based tree, and each wrapper sets a one-time Timber tag right before logging, so the
 * message carries the caller's tag. The tree prints messages exactly as given. Only the bare root
 * tag, the MMKV tag and null or empty tags depend on AdSdk.debug; every other tag is loggable at
 * every priority.
 */
package com.welveno.android.ad.utils

import androidx.annotation.RestrictTo
import com.welveno.android.ad.core.AdSdk
import timber.log.Timber

/**
 * @description 输出日志类
 *
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
object AdLog {

    /**
     * 总Tag，所有前缀固定
     */
    const val TAG = "CJAdSdk"

    const val AdAutoReleaseTag = "$TAG.AdAutoRelease"

    /**
     * 方法流程日志tag
     */
    const val AdWorkFlowTag = "$TAG.WorkFlow"

    /**
     * 上报日志tag
     */
    const val AdReportTag = "$TAG.AdReport"

    /**
     * 初始化日志tag
     */
    const val AdInitTag = "$TAG.Init"

    /**
     * 网络相关日志 tag
     */
    const val AdHttpTag = "$TAG.AdHttp"

    const val AdLoadTag = "$TAG.AdLoad"

    /**
     * Sub-tags such as CJAdSdk.AdLoad.Splash do not equal TAG, so isLoggable lets them through
     * whatever AdSdk.debug is.
     */
    const val AdSplashLoadTag = "$AdLoadTag.Splash"

    const val AdRewardLoadTag = "$AdLoadTag.Reward"

    const val AdFeedLoadTag = "$AdLoadTag.Feed"

    const val AdInsertLoadTag = "$AdLoadTag.Insert"

    const val AdFullLoadTag = "$AdLoadTag.Full"

    /**
     * mmkv tag
     */
    const val AdMMKVTag = "$TAG.MMKV"

    /**
     * Returning the message unchanged means the args passed by the wrappers are never inserted, so
     * placeholders such as %s appear literally.
     */
    private val adMainLogger = object : Timber.DebugTree() {
        override fun formatMessage(
            message: String, args: Array<out Any>
        ): String {
            return message
        }

        override fun isLoggable(
            tag: String?, priority: Int
        ): Boolean {
            // AdSdk.debug is read on every log call, so a change takes effect at once for these
            // tags; priority is not checked anywhere.
            if (tag == null || tag.isEmpty() || tag == TAG || tag == AdMMKVTag) {
                return AdSdk.debug
            }
            return true
        }
    }


    fun d(tag: String, message: String?, vararg args: Any) {
        // Timber.tag applies only to the next log call on this thread, so setting it just before
        // logging ties the tag to this message alone.
        Timber.tag(tag).d(message, args)
    }

    fun e(tag: String, message: String?, vararg args: Any) {
        Timber.tag(tag).e(message, args)
    }

    fun i(tag: String, message: String?, vararg args: Any) {
        Timber.tag(tag).i(message, args)
    }

    fun v(tag: String, message: String?, vararg args: Any) {
        Timber.tag(tag).v(message, args)
    }

    fun w(tag: String, message: String?, vararg args: Any) {
        Timber.tag(tag).w(message, args)
    }

    fun wtf(tag: String, message: String?, vararg args: Any) {
        Timber.tag(tag).wtf(message, args)
    }

    fun d(tag: String, t: Throwable?, message: String?, vararg args: Any) {
        Timber.tag(tag).d(t, message, args)
    }

    fun e(tag: String, t: Throwable?, message: String?, vararg args: Any) {
        Timber.tag(tag).e(t, message, args)
    }

    fun i(tag: String, t: Throwable?, message: String?, vararg args: Any) {
        Timber.tag(tag).i(t, message, args)
    }

    fun v(tag: String, t: Throwable?, message: String?, vararg args: Any) {
        Timber.tag(tag).v(t, message, args)
    }

    fun w(tag: String, t: Throwable?, message: String?, vararg args: Any) {
        Timber.tag(tag).w(t, message, args)
    }

    fun wtf(tag: String, t: Throwable?, message: String?, vararg args: Any) {
        Timber.tag(tag).wtf(t, message, args)
    }

    /**
     * Throwable-only overloads log the stack trace with no message text.
     */
    fun d(tag: String, t: Throwable?) {
        Timber.tag(tag).d(t)
    }

    fun e(tag: String, t: Throwable?) {
        Timber.tag(tag).e(t)
    }

    fun i(tag: String, t: Throwable?) {
        Timber.tag(tag).i(t)
    }

    fun v(tag: String, t: Throwable?) {
        Timber.tag(tag).v(t)
    }


    fun w(tag: String, t: Throwable?) {
        Timber.tag(tag).w(t)
    }

    fun wtf(tag: String, t: Throwable?) {
        Timber.tag(tag).wtf(t)
    }

    /**
     * Plants adMainLogger; until this runs, the wrappers reach only trees planted elsewhere, if
     * any.
     */
    fun init() {
        Timber.plant(adMainLogger);
    }
}
