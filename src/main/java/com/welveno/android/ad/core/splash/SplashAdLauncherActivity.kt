/*
 * A cold-launch splash page whose subclasses supply the privacy dialog and the jump to the main
 * page. onCreate shows the configured splash view and collects the view model's ad-init state.
 * Blocked-by-privacy opens the dialog with privacyChain, success shows one splash ad in the view's
 * container, and error ends the splash. The ad callbacks update the shared splash ad manager and
 * record the show time. When the ad finishes, the page closes the manager, clears the container
 * and calls launchMain.
 */
package com.welveno.android.ad.core.splash

import android.os.Bundle

import androidx.activity.addCallback
import androidx.activity.viewModels
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope

import com.welveno.android.ad.core.Ad
import com.welveno.android.ad.core.AdLoaders
import com.welveno.android.ad.core.AdSdk
import com.welveno.android.ad.core.PrivacyDialogBlockChain
import com.welveno.android.ad.repository.localcache.AdLocalCache
import com.welveno.android.ad.utils.AdLog
import com.welveno.android.ad.utils.StatusBarHelper

import java.lang.ref.WeakReference

import kotlinx.coroutines.launch

/**
 * 冷启动开屏页：等待广告 SDK 初始化（被隐私协议拦截时先弹隐私协议），初始化成功后展示开屏广告，
 * 广告结束或无法展示时调用 [launchMain]。
 */
abstract class SplashAdLauncherActivity : FragmentActivity(), IColdSplash {

    /**
     * Taken from AdSdk.adConfig in onCreate, before the state collector can use it.
     */
    private lateinit var splashAdView: SplashAdView

    private val viewModel: SplashAdViewModel by viewModels()

    /**
     * Held weakly so the page does not keep the ad alive. onDestroy destroys the ad only if it is
     * still reachable.
     */
    private var splashAdRef = WeakReference<Ad?>(null)

    /**
     * Accepting stores the agreement; AdSdk's init waits on that flag and goes on by itself.
     */
    private val privacyChain = object : PrivacyDialogBlockChain {
        override fun onAccept(afterCall: () -> Unit) {
            AdLog.d("CJAdSdk.AdLoad.Splash", "cold splash privacy onAccept")
            AdLocalCache.isPrivacyAgree = true
            afterCall()
        }

        override fun onDenied() {
            //用户不同意隐私协议，关闭开屏页
            finish()
        }
    }

    /**
     * 展示隐私协议弹窗，用户同意调用 chain.onAccept，拒绝调用 chain.onDenied
     */
    abstract fun showPrivacyDialog(chain: PrivacyDialogBlockChain, strictMode: Boolean)

    /**
     * 开屏结束或无法展示时进入主页
     */
    abstract fun launchMain()

    override fun onCreate(savedInstanceState: Bundle?) {
        StatusBarHelper.translucent(this)
        super.onCreate(savedInstanceState)
        splashAdView = AdSdk.adConfig.splashAdView
        setContentView(splashAdView.createContentView(this))
        // The empty callback consumes the back press, so pressing back cannot leave the splash
        // page.
        onBackPressedDispatcher.addCallback {
            //返回键点击无效
        }
        splashAdView.startProgressAnimation()
        // The collector is tied to lifecycleScope, so it is cancelled when the page is destroyed
        // and no state reaches a dead page.
        lifecycleScope.launch {
            viewModel.adInitState.collect { state ->
                AdLog.d("CJAdSdk.AdLoad.Splash", "cold splash adInitState $state")
                when (state) {
                    is AdSdk.AdInitState.BlockedByPrivacyDialog -> showPrivacyDialog(privacyChain, true)
                    is AdSdk.AdInitState.Success -> showSplashAd()
                    is AdSdk.AdInitState.Error -> finishSplash()
                    is AdSdk.AdInitState.Idle -> {}
                }
            }
        }
    }

    private fun showSplashAd() {
        // The view model outlives a recreated page, so one launch shows one splash ad.
        if (viewModel.currentSplashAdCount > 0) return
        viewModel.currentSplashAdCount++
        AdLoaders.startSplashAd(
            activity = this,
            adContainer = splashAdView.findSplashContainer(),
            isColdLaunch = true,
            onAdLoaded = { ad ->
                splashAdRef = WeakReference(ad)
                AdSdk.splashAdManager.updateSplashAdState(SplashAdState.LoadSuccess(ad))
            },
            onAdShow = {
                AdSdk.splashAdManager.updateSplashAdState(SplashAdState.Shown)
                AdLocalCache.splashAdShowTime = System.currentTimeMillis()
                splashAdView.cancelProgressAnimation()
            },
            onAdFinished = {
                finishSplash()
            })
    }

    /**
     * Both the error state and the ad's finish come here, so the manager is closed and the
     * container cleared before control passes to launchMain.
     */
    private fun finishSplash() {
        AdSdk.splashAdManager.close()
        splashAdView.removeAllViewsInContainer()
        launchMain()
    }

    override fun onDestroy() {
        super.onDestroy()
        splashAdRef.get()?.destroy()
        splashAdRef.clear()
    }
}
