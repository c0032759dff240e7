package com.welveno.android.ad.core

import android.app.Activity
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.welveno.android.ad.core.feed.FeedAd
import com.welveno.android.ad.core.feed.FeedAdLoader
import com.welveno.android.ad.core.feed.FeedAdRenderer
import com.welveno.android.ad.core.feed.LocalFeedAd
import com.welveno.android.ad.core.feed.LocalFeedAdLoader
import com.welveno.android.ad.core.feed.LocalFeedAdRenderer
import com.welveno.android.ad.core.feed.TestLocalFeedAdLoader
import com.welveno.android.ad.core.interstitial.InterstitialAd
import com.welveno.android.ad.core.interstitial.InterstitialAdLoader
import com.welveno.android.ad.core.interstitial.InterstitialAdRenderer
import com.welveno.android.ad.core.interstitial.LocalInterstitialAd
import com.welveno.android.ad.core.interstitial.LocalInterstitialAdLoader
import com.welveno.android.ad.core.interstitial.LocalInterstitialAdRenderer
import com.welveno.android.ad.core.interstitial.TestLocalInterstitialAdLoader
import com.welveno.android.ad.core.reward.LocalRewardAd
import com.welveno.android.ad.core.reward.LocalRewardAdLoader
import com.welveno.android.ad.core.reward.LocalRewardAdRenderer
import com.welveno.android.ad.core.reward.RewardAd
import com.welveno.android.ad.core.reward.RewardAdLoader
import com.welveno.android.ad.core.reward.RewardAdRenderer
import com.welveno.android.ad.core.splash.LocalSplashAd
import com.welveno.android.ad.core.splash.LocalSplashAdLoader
import com.welveno.android.ad.core.splash.LocalSplashRender
import com.welveno.android.ad.core.splash.SplashAd
import com.welveno.android.ad.core.splash.SplashAdLoader
import com.welveno.android.ad.core.splash.SplashRender
import com.welveno.android.ad.utils.AdLog
import com.welveno.android.ad.utils.DisplayHelper
import java.util.WeakHashMap
import kotlinx.coroutines.launch

/**
 * 实际触发广告加载、展示的对象
 */
object AdLoaders {

    /**
     * lifecycleScope runs on Dispatchers.Main.immediate, so every load callback here runs on the
     * main thread. The process lifecycle is never destroyed, so a load keeps running after the
     * requesting activity finishes.
     */
    private val appScope: LifecycleCoroutineScope by lazy { ProcessLifecycleOwner.get().lifecycleScope }

    /**
     * Only touched from the main thread: adds come from appScope and reads from the start*
     * callers. It has no size limit, and an entry leaves only when a matching start request takes
     * it.
     */
    internal val adPool = mutableListOf<Ad>()

    /**
     * One AdAutoRelease per activity, shared by every feed ad shown on it. The key is weak, so the
     * map does not hold activities itself.
     */
    internal val autoReleaseMap = WeakHashMap<Activity, AdAutoRelease>()

    private fun getOrCreateAutoRelease(activity: Activity): AdAutoRelease {
        return autoReleaseMap.getOrPut(activity) {
            AdAutoRelease(host = activity, onRelease = AdAutoReleaseCallback)
        }
    }

    /**
     * 优先使用广告池中最近的同类型广告，否则发起加载
     */
    private inline fun <reified AD : Ad, RenderCallback : AdRenderCallback> loadAndRenderAd(
        activity: Activity,
        adLoader: AdLoader,
        renderer: AdRenderer<AD, RenderCallback>,
        renderCallback: RenderCallback,
        crossinline onAdLoaded: (ad: AD) -> Unit,
        crossinline onAdLoadFailed: (code: Int) -> Unit
    ) {
        // Takes the most recently pooled ad whose runtime type is AD, which is why AD is reified.
        // The pool is only filled by preloadInterstitialAd, so a request for any other ad type
        // always falls through to a fresh load.
        val lastAd = adPool.lastOrNull { it is AD }

        lastAd?.let {
            AdLog.d("CJAdSdk.AdLoad", "load ad success from adPool. ")
            onAdLoaded(it as AD)
            renderer.render(it, renderCallback)
            // Removed only after render returns, so a pooled ad is handed out once. If render
            // throws, the ad stays in the pool and can be picked again.
            adPool.remove(it)
        } ?: kotlin.run {
            AdLog.d("CJAdSdk.AdLoad", "start to load ad . ")
            //加载广告
            appScope.launch {
                val adLoadState = adLoader.load(activity)
                if (adLoadState is AdLoadState.Success) {
                    // With AD reified this is a checked cast, so a loader that returns a different
                    // Ad subtype makes this throw instead of rendering.
                    val loadedAd = adLoadState.ad as AD
                    onAdLoaded(loadedAd)
                    renderer.render(loadedAd, renderCallback)
                } else if (adLoadState is AdLoadState.Error) {
                    onAdLoadFailed(adLoadState.code)
                }
            }
        }
    }

    /**
     * 加载 FeedAd
     * @param activity
     * @param expectedWidth default 屏幕宽度
     * @param onAdLoaded default 空实现
     * @param onAdLoadFailed default 空实现
     */
    @JvmStatic
    fun loadFeedAd(
        activity: Activity,
        expectedWidth: Int = 0,
        onAdLoaded: (ad: Ad) -> Unit = {},
        onAdLoadFailed: (code: Int, msg: String?) -> Unit = { _, _ -> }
    ) {
        // 检查 sdk 是否已初始化
        if (!AdSdk.isSdkInit()) {
            AdLog.d("CJAdSdk.AdLoad", "Sdk is not init, just return. ")
            // The not-init and VIP paths both report code -1, so the message is the only way to
            // tell them apart.
            onAdLoadFailed(-1, "sdk is not init")
            return
        }

        if (AdSdk.isVip) {
            AdLog.d("CJAdSdk.AdLoad", "load feed ad , isVip true , skip load ad.}")
            onAdLoadFailed(-1, "isVip , skip ad load.")
            return
        }
        // Load only, with nothing rendered. Pass the result to renderFeedAd. The pool is not
        // consulted here.
        appScope.launch {
            val adLoader: AdLoader
            // Only the remote loader uses the width. expectedWidth of 0 or less falls back to the
            // screen width, and the local loader ignores it.
            if (AdSdk.showAd()) {
                val width =
                    if (expectedWidth > 0) expectedWidth else DisplayHelper.getScreenWidth(activity)
                adLoader = FeedAdLoader(width)
            } else {
                adLoader = LocalFeedAdLoader()
            }
            val adLoadState = adLoader.load(activity)

            if (adLoadState is AdLoadState.Success) {
                onAdLoaded(adLoadState.ad)
            } else if (adLoadState is AdLoadState.Error) {
                onAdLoadFailed(adLoadState.code, adLoadState.message)
            }
        }
    }

    /**
     * 渲染 FeedAd
     * @param activity
     * @param adContainer
     * @param ad
     * @param onAdShown default 空实现
     * @param onAdFinished default 空实现
     */
    @JvmStatic
    fun renderFeedAd(
        activity: Activity,
        adContainer: ViewGroup,
        ad: Ad,
        onAdShown: (ad: Ad, width: Int, height: Int) -> Unit = { _, _, _ -> },
        onAdFinished: () -> Unit = {}
    ) {
        val autoRelease: AdAutoRelease = getOrCreateAutoRelease(activity)
        // Tracked while shown so removeCurrentFeedAd can release it, and untracked again on close.
        val renderCallback = FeedAdRenderCallback(onAdShown, autoRelease, onAdFinished)

        // Any Ad that is neither FeedAd nor LocalFeedAd is skipped without a callback, so
        // onAdShown and onAdFinished never fire for it.
        when (ad) {
            is FeedAd -> FeedAdRenderer(activity, adContainer).render(ad, renderCallback)
            is LocalFeedAd -> LocalFeedAdRenderer(activity, adContainer).render(
                ad,
                renderCallback
            )
        }
    }

    /**
     * 加载并渲染 FeedAd
     * @param activity
     * @param adContainer
     * @param onAdLoaded default 空实现
     * @param onAdShown default 空实现
     * @param onAdFinished default 空实现
     */
    @JvmStatic
    fun startFeedAd(
        activity: Activity,
        adContainer: ViewGroup,
        onAdLoaded: (ad: Ad) -> Unit = {},
        onAdShown: (ad: Ad, width: Int, height: Int) -> Unit = { _, _, _ -> },
        onAdFinished: () -> Unit = {}
    ) {
        // 检查 sdk 是否已初始化
        if (!AdSdk.isSdkInit()) {
            AdLog.d("CJAdSdk.AdLoad", "Sdk is not init, just return. ")
            onAdFinished()
            return
        }

        if (AdSdk.isVip) {
            AdLog.d("CJAdSdk.AdLoad", "load feed ad , isVip true , skip load ad.}")
            onAdFinished()
            return
        }

        // The checks run in this order: not initialised, then VIP, then the local fallback. Each
        // ends with a callback, so the caller always hears back before returning.
        if (!AdSdk.showAd()) {
            AdLog.d(
                "CJAdSdk.AdLoad",
                "load local feed ad , isVip ${AdSdk.isVip}, isBlack ${AdSdk.isBlack()}"
            )
            startLocalFeedAd(activity, adContainer, onAdLoaded, onAdShown, onAdFinished)
            return
        }

        val showFeedAd: (Activity, ViewGroup) -> Unit = { activity, adContainer ->
            // 获取容器实际可用宽度（排除 padding）
            val finalWidth = adContainer.width - adContainer.paddingStart - adContainer.paddingEnd

            // 如果宽度仍然无效，回退到屏幕宽度
            val effectiveWidth =
                if (finalWidth > 0) finalWidth else DisplayHelper.getScreenWidth(activity)

            AdLog.d(
                "CJAdSdk.AdLoad.Feed",
                "startFeedAd calculated width $effectiveWidth, screenWidth = ${DisplayHelper.getScreenWidth(activity)}"
            )
            val autoRelease: AdAutoRelease = getOrCreateAutoRelease(activity)

            val adLoader: AdLoader = FeedAdLoader(effectiveWidth)
            val renderer: AdRenderer<FeedAd, AdRenderCallback> = FeedAdRenderer(activity, adContainer)
            val renderCallback = FeedAdRenderCallback(onAdShown, autoRelease, onAdFinished)

            appScope.launch {
                loadAndRenderFeedAd(adLoader, activity, onAdLoaded, renderer, renderCallback, onAdFinished)
            }
        }

        // 如果容器还未布局，使用 post 获取实际宽度
        if (adContainer.isLaidOut) {
            showFeedAd(activity, adContainer)
        } else {
            adContainer.post {
                showFeedAd(activity, adContainer)
            }
        }
    }

    /**
     * 加载并渲染 InterstitialAd
     * @param activity
     * @param onAdLoaded default 空实现
     * @param onAdShow default 空实现
     * @param onAdFinished default 空实现
     */
    fun startInterstitialAd(
        activity: Activity,
        onAdLoaded: (ad: Ad) -> Unit = {},
        onAdShow: (ad: Ad) -> Unit = {},
        onAdFinished: () -> Unit = {}
    ) {
        // 检查 sdk 是否已初始化
        if (!AdSdk.isSdkInit()) {
            AdLog.d("CJAdSdk.AdLoad", "Sdk is not init, just return. ")
            onAdFinished()
            return
        }

        if (AdSdk.isVip) {
            AdLog.d("CJAdSdk.AdLoad", "load interstitial ad , isVip true , skip load ad.}")
            onAdFinished()
            return
        }

        if (!AdSdk.showAd()) {
            AdLog.d("CJAdSdk.AdLoad", "in black mode, start to load local InterstitialAd")
            startLocalInterstitialAd(activity, onAdLoaded, onAdShow, onAdFinished)
            return
        }

        // No AdAutoRelease here, so removeCurrentFeedAd does not affect interstitials.
        val adLoader: AdLoader = InterstitialAdLoader(false)
        val renderer: AdRenderer<InterstitialAd, AdRenderCallback> =
            InterstitialAdRenderer(activity)
        val renderCallback = StartInterstitialAdCallback(activity, onAdShow, onAdFinished)

        loadAndRenderAd(
            activity,
            adLoader,
            renderer,
            renderCallback,
            onAdLoaded = onAdLoaded,
            onAdLoadFailed = {
                onAdFinished()
            }
        )
    }

    /**
     * 加载并渲染 LocalInterstitialAd
     * @param activity
     * @param onAdLoaded default 空实现
     * @param onAdShow default 空实现
     * @param onAdFinished default 空实现
     */
    private fun startLocalInterstitialAd(
        activity: Activity,
        onAdLoaded: (ad: Ad) -> Unit = {},
        onAdShow: (ad: Ad) -> Unit = {},
        onAdFinished: () -> Unit = {}
    ) {
        val adLoader: AdLoader = LocalInterstitialAdLoader()
        val renderer: AdRenderer<LocalInterstitialAd, AdRenderCallback> =
            LocalInterstitialAdRenderer(activity)
        val renderCallback = LocalInterstitialAdRenderCallback(onAdShow, onAdFinished)

        appScope.launch {
            loadAndRenderLocalInterstitialAd(adLoader, activity, onAdLoaded, renderer, renderCallback, onAdFinished)
        }
    }

    /**
     * 加载并渲染 LocalFeedAd
     * @param activity
     * @param adContainer
     * @param onAdLoaded default 空实现
     * @param onAdShown default 空实现
     * @param onAdFinished default 空实现
     */
    private fun startLocalFeedAd(
        activity: Activity,
        adContainer: ViewGroup,
        onAdLoaded: (ad: Ad) -> Unit = {},
        onAdShown: (ad: Ad, width: Int, height: Int) -> Unit = { _, _, _ -> },
        onAdFinished: () -> Unit = {}
    ) {
        val autoRelease: AdAutoRelease = getOrCreateAutoRelease(activity)
        val adLoader: AdLoader = LocalFeedAdLoader()
        val renderer: AdRenderer<LocalFeedAd, AdRenderCallback> =
            LocalFeedAdRenderer(activity, adContainer)
        val renderCallback = LocalFeedRenderCallback(onAdShown, autoRelease, onAdFinished)

        appScope.launch {
            loadAndRenderLocalFeedAd(adLoader, activity, onAdLoaded, renderer, renderCallback, onAdFinished)
        }

    }

    /**
     * 加载并渲染 RewardAd
     * @param activity
     * @param onAdShow default 空实现
     * @param onReward default 空实现
     * @param onInvalid default 空实现
     */
    fun startRewardAd(
        activity: Activity,
        onAdShow: (ad: Ad) -> Unit = {},
        onReward: () -> Unit = {},
        onInvalid: (errorCode: Int) -> Unit = {}
    ) {
        // 检查 sdk 是否已初始化
        if (!AdSdk.isSdkInit()) {
            AdLog.d("CJAdSdk.AdLoad", "Sdk is not init, just return. ")
            onInvalid(0)
            return
        }

        if (AdSdk.isVip) {
            AdLog.d("CJAdSdk.AdLoad", "load reward ad , isVip true , skip load ad.}")
            // VIP users are granted the reward at once, without any ad, while an uninitialised SDK
            // reports invalid with code 0.
            onReward()
            return
        }

        if (!AdSdk.showAd()) {
            AdLog.d("CJAdSdk.AdLoad", "Ad will not load, isVip ${AdSdk.isVip}, isBlack ${AdSdk.isBlack()}")
            // onAdShow is not passed on, so the local path never reports a show.
            startLocalRewardAd(activity, onReward, onInvalid)
            return
        }

        val adLoader: AdLoader = RewardAdLoader()
        val renderer: AdRenderer<RewardAd, RewardAdRenderCallback> = RewardAdRenderer(activity)
        // Closing produces no callback of its own, so only onReward or onInvalid ends the flow.
        // Show and load failures pass their code through, and a code of 200 counts as a reward.
        val renderCallback = RewardAdCallback(activity, onAdShow, onReward, onInvalid)

        appScope.launch {
            loadAndRenderRewardAd(adLoader, activity, renderer, renderCallback, onReward, onInvalid)
        }
    }

    /**
     * 加载 LocalRewardAd
     * @param activity
     * @param onReward default 空实现
     * @param onInvalid default 空实现
     */
    private fun startLocalRewardAd(
        activity: Activity,
        onReward: () -> Unit = {},
        onInvalid: (errorCode: Int) -> Unit = {}
    ) {
        val adLoader: AdLoader = LocalRewardAdLoader()
        val renderer: AdRenderer<LocalRewardAd, RewardAdRenderCallback> =
            LocalRewardAdRenderer(activity)
        // The local reward path reports only reward or invalid; a code of 200 counts as a reward.
        val renderCallback = LocalRewardAdCallback(onReward, onInvalid)

        appScope.launch {
            loadAndRenderLocalRewardAd(adLoader, activity, renderer, renderCallback, onReward, onInvalid)
        }
    }

    /**
     * 加载并渲染 SplashAd
     * @param activity
     * @param adContainer
     * @param isColdLaunch default true
     * @param onAdLoaded default 空实现
     * @param onAdShow default 空实现
     * @param onAdFinished default 空实现
     */
    fun startSplashAd(
        activity: Activity,
        adContainer: ViewGroup,
        isColdLaunch: Boolean = true,
        onAdLoaded: (ad: Ad) -> Unit = {},
        onAdShow: (ad: Ad) -> Unit = {},
        onAdFinished: () -> Unit = {}
    ) {
        // 检查 sdk 是否已初始化
        if (!AdSdk.isSdkInit()) {
            AdLog.d("CJAdSdk.AdLoad", "Sdk is not init, just return. ")
            onAdFinished()
            return
        }

        if (AdSdk.isVip) {
            AdLog.d("CJAdSdk.AdLoad", "load splash ad , isVip true , skip load ad.}")
            onAdFinished()
            return
        }

        if (!AdSdk.showAd()) {
            AdLog.d("CJAdSdk.AdLoad", "in black mode, start to load local SplashAd")
            startLocalSplashAd(activity, adContainer, onAdLoaded, onAdShow, onAdFinished)
            return
        }

        // isColdLaunch only reaches the loader and the renderer does not use it.
        val adLoader: AdLoader = SplashAdLoader(isColdLaunch, adContainer)
        val renderer: AdRenderer<SplashAd, AdRenderCallback> = SplashRender(adContainer)
        // A close or a failed show both finish the splash.
        val renderCallback = SplashAdRenderCallback(activity, onAdShow, onAdFinished)

        appScope.launch {
            loadAndRenderSplashAd(adLoader, activity, onAdLoaded, renderer, renderCallback, onAdFinished)
        }

    }

    /**
     * 加载并渲染 LocalSplashAd
     * @param activity
     * @param adContainer
     * @param onAdLoaded default 空实现
     * @param onAdShow default 空实现
     * @param onAdFinished default 空实现
     */
    private fun startLocalSplashAd(
        activity: Activity,
        adContainer: ViewGroup,
        onAdLoaded: (ad: Ad) -> Unit = {},
        onAdShow: (ad: Ad) -> Unit = {},
        onAdFinished: () -> Unit = {}
    ) {
        val adLoader: AdLoader = LocalSplashAdLoader()
        val renderer: AdRenderer<LocalSplashAd, AdRenderCallback> =
            LocalSplashRender(activity, adContainer)
        val renderCallback = LocalSplashAdRenderCallback(activity, onAdShow, onAdFinished)

        appScope.launch {
            loadAndRenderLocalSplashAd(adLoader, activity, onAdLoaded, renderer, renderCallback, onAdFinished)
        }

    }

    /**
     * 用于测试，渲染 LocalFeedAd
     * @param activity
     * @param templateId
     * @param adContainer
     * @param onAdLoaded default 空实现
     * @param onAdShown default 空实现
     * @param onAdFinished default 空实现
     */
    fun startTestLocalFeedId(
        activity: Activity,
        templateId: String,
        adContainer: ViewGroup,
        onAdLoaded: (ad: Ad) -> Unit = {},
        onAdShown: (ad: Ad, width: Int, height: Int) -> Unit = { _, _, _ -> },
        onAdFinished: () -> Unit = {}
    ) {
        // The test entry points skip the init, VIP and showAd checks and always load the given
        // template.
        val autoRelease: AdAutoRelease = getOrCreateAutoRelease(activity)
        val adLoader: AdLoader = TestLocalFeedAdLoader(templateId)
        val renderer: AdRenderer<LocalFeedAd, AdRenderCallback> =
            LocalFeedAdRenderer(activity, adContainer)
        val renderCallback = StartLocalFeedAdCallback(onAdShown, autoRelease, onAdFinished)

        appScope.launch {
            loadAndRenderLocalFeedAd(adLoader, activity, onAdLoaded, renderer, renderCallback, onAdFinished)
        }
    }

    /**
     * 用于测试，渲染 LocalInterstitialAd
     * @param activity
     * @param templateId
     * @param onAdLoaded default 空实现
     * @param onAdShow default 空实现
     * @param onAdFinished default 空实现
     */
    fun startTestLocalInterstitialAd(
        activity: Activity,
        templateId: String,
        onAdLoaded: (ad: Ad) -> Unit = {},
        onAdShow: () -> Unit = {},
        onAdFinished: () -> Unit = {}
    ) {
        val adLoader: AdLoader = TestLocalInterstitialAdLoader(templateId)
        val renderer: AdRenderer<LocalInterstitialAd, AdRenderCallback> =
            LocalInterstitialAdRenderer(activity)
        val renderCallback = StartTestLocalInterstitialAdCallback(onAdShow, onAdFinished)

        appScope.launch {
            loadAndRenderLocalInterstitialAd(adLoader, activity, onAdLoaded, renderer, renderCallback, onAdFinished)
        }
    }

    /**
     * 插屏预加载
     * @param activity
     */
    fun preloadInterstitialAd(activity: Activity) {
        if (!AdSdk.isSdkInit()) {
            return
        }

        // Unlike the start* methods there is no VIP check here. A pooled ad is only used by a
        // later startInterstitialAd, which returns before touching the pool for VIP users.
        if (!AdSdk.showAd()) {
            return
        }

        AdLog.d("CJAdSdk.AdLoad", "start to preload InterstitialAd")

        appScope.launch {
            // The pooled loader is built with true and startInterstitialAd builds its own with
            // false. Failed preloads are dropped silently, and every successful call adds one more
            // ad to the pool.
            val adLoadState = InterstitialAdLoader(true).load(activity)
            if (adLoadState is AdLoadState.Success) {
                adPool.add(adLoadState.ad)
            }
        }
    }

    /**
     * 移除当前 activity 持有的信息流
     * @param activity
     */
    fun removeCurrentFeedAd(activity: Activity) {
        // No-op when no feed ad was ever set up for this activity. Release drops the map entry
        // through AdAutoReleaseCallback.
        val autoRelease: AdAutoRelease = autoReleaseMap[activity] ?: return
        autoRelease.release()
    }

    internal fun toast(activity: Activity, msg: String) {
        // Posted to the UI thread so this can be called from any thread.
        activity.runOnUiThread {
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
        }
    }

}
