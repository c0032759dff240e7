/*
 * Decides when to show a splash ad by watching each activity's lifecycle and the whole app's moves
 * to the foreground. Activity callbacks keep a weak reference to the most recently started or
 * resumed activity, and any activity's destruction clears it. When the process comes to the
 * foreground, startSplashAd reads that activity, checks whether an ad may show, and moves the
 * state to either Loading or Closed. Both registerActivityCallbacks and bindToLifecycle must be
 * called, the first so that activities are tracked at all. Other classes advance the state through
 * updateSplashAdState and close.
 */
package com.welveno.android.ad.core.splash

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import androidx.annotation.RestrictTo
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.welveno.android.ad.repository.localcache.AdLocalCache
import com.welveno.android.ad.utils.AdLog
import java.lang.ref.WeakReference
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

@RestrictTo(RestrictTo.Scope.LIBRARY)
class SplashAdManager : Application.ActivityLifecycleCallbacks, DefaultLifecycleObserver {
    /**
     * Shared state that stops loads from overlapping. It starts Idle and is reset to Idle whenever
     * an IColdSplash activity is created.
     */
    private val _splashAdStateFlow: MutableStateFlow<SplashAdState> =
        MutableStateFlow(SplashAdState.Idle)

    /**
     * Weak so that a finished activity can still be collected. It holds null until the first
     * activity starts.
     */
    private var currentActivityRef: WeakReference<Activity?> = WeakReference(null)

    /**
     * Lazy, so the process lifecycle owner is looked up only when the first attempt is launched.
     */
    private val appScope: LifecycleCoroutineScope by lazy {
        ProcessLifecycleOwner.get().lifecycleScope
    }

    /**
     * True only when the tracked activity is an IColdSplash. A missing activity counts as a hot
     * launch.
     */
    private fun isColdLaunch(): Boolean {
        val activity = currentActivityRef.get()
        return activity != null && activity is IColdSplash
    }

    /**
     * IColdSplash screens skip the cached check. For any other activity, AdLocalCache decides, on
     * cold and hot launches alike.
     */
    private fun canShowSplashAd(activity: Activity): Boolean {
        //冷启动如果是代码里搭建的开屏页面，直接允许展示广告
        if (activity is IColdSplash) {
            return true
        }

        //热启动或者冷启动如果不是代码里搭建的开屏页面，去判断是否允许展示广告
        return AdLocalCache.canShowSplashAd()
    }

    /**
     * Sets Loading first so that a second onStart is skipped. On a cold launch the IColdSplash
     * screen is already showing, so nothing is started. Otherwise HotSplashAdLauncherActivity is
     * started from the current activity.
     */
    private fun loadSplashAd(activity: Activity) {
        _splashAdStateFlow.value = SplashAdState.Loading

        val coldLaunch = isColdLaunch()
        AdLog.d(
            "CJAdSdk.AdLoad.Splash", "SplashAdManager start to loadSplashAd , coldLaunch $coldLaunch , from activity ${activity.javaClass.name}"
        )

        //只有热启动需要自动启动 开屏页
        if (!coldLaunch) {
            //热启动 就启动开屏页Activity
            val intent = Intent(activity, HotSplashAdLauncherActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.startActivity(intent)
        }
    }

    /**
     * Example: the state is Closed and the top activity is a plain screen. If AdLocalCache allows
     * it, the state becomes Loading and the hot launcher opens. If it refuses, the state becomes
     * Closed.
     */
    private fun startSplashAd() {
        // Only Loading and Shown block a new attempt. Idle, LoadSuccess and Closed all let it
        // proceed.
        if (_splashAdStateFlow.value == SplashAdState.Loading) {
            AdLog.d("CJAdSdk.AdLoad.Splash", "Splash is loading , skip load.")
            return
        } else if (_splashAdStateFlow.value == SplashAdState.Shown) {
            AdLog.d("CJAdSdk.AdLoad.Splash", "Splash is showing , skip load.")
            return
        }

        appScope.launch {
            //从中拿出当前栈顶Activity
            val activity = currentActivityRef.get()

            //检查activity
            if (activity != null) {
                //检查是否可以展示开屏广告
                if (canShowSplashAd(activity)) {
                    //去拉取开屏广告
                    loadSplashAd(activity)
                } else {
                    close()
                }
            } else {
                // With no tracked activity, for example right after one was destroyed, the attempt
                // ends as Closed.
                close()
            }
        }
    }

    /**
     * The reset lets a new cold splash proceed even if an earlier attempt left the state at
     * Loading or Shown.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        if (activity is IColdSplash) {
            AdLog.d("CJAdSdk.AdLoad.Splash", "code splash launch, set splashAdState to Idle")
            _splashAdStateFlow.value = SplashAdState.Idle
        }

        AdLog.d("CJAdSdk.AdLoad.Splash", "onActivityCreated ${activity.javaClass.name}")
    }

    override fun onActivityDestroyed(activity: Activity) {
        //activity销毁，清空
        currentActivityRef.clear()
        AdLog.d("CJAdSdk.AdLoad.Splash", "onActivityDestroyed ${activity.javaClass.name}")
    }

    override fun onActivityPaused(activity: Activity) {
        AdLog.d("CJAdSdk.AdLoad.Splash", "onActivityPaused ${activity.javaClass.name}")
    }

    override fun onActivityResumed(activity: Activity) {
        //如果是第一次启动activity 会走到这里，所以这个地方把activity给赋值一下
        currentActivityRef = WeakReference(activity)
        AdLog.d("CJAdSdk.AdLoad.Splash", "onActivityResumed ${activity.javaClass.name}")
    }

    override fun onActivitySaveInstanceState(
        activity: Activity,
        outState: Bundle
    ) {
        AdLog.d("CJAdSdk.AdLoad.Splash", "onActivitySaveInstanceState ${activity.javaClass.name}")
    }

    override fun onActivityStarted(activity: Activity) {
        //activity声明周期开始，把activity给赋值一下
        currentActivityRef = WeakReference(activity)
        AdLog.d("CJAdSdk.AdLoad.Splash", "onActivityStarted ${activity.javaClass.name}")
    }

    override fun onActivityStopped(activity: Activity) {
        AdLog.d("CJAdSdk.AdLoad.Splash", "onActivityStopped ${activity.javaClass.name}")
    }

    /**
     * 进入前台开屏广告
     */
    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        AdLog.d("CJAdSdk.AdLoad.Splash", "app enter from background, onStart")
        // Runs on each move to the foreground, including the first launch of the process.
        startSplashAd()
    }

    fun registerActivityCallbacks(app: Application) {
        app.registerActivityLifecycleCallbacks(this)
    }

    /**
     * No transition checks are made, so any state may replace any other.
     */
    fun updateSplashAdState(newState: SplashAdState) {
        _splashAdStateFlow.value = newState
    }

    fun bindToLifecycle() {
        //监听应用的生命周期
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    /**
     * Closed lets the next foreground start try again.
     */
    fun close() {
        updateSplashAdState(SplashAdState.Closed)
    }

    /**
     * The activity most recently started or resumed, or null after any activity is destroyed.
     */
    val topActivity: Activity?
        get() = currentActivityRef.get()
}
