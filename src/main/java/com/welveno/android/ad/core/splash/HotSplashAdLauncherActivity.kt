/*
 * Full-screen activity that shows a splash ad on a hot launch, using the view from
 * AdSdk.adConfig.splashAdView with back presses disabled. Load and show callbacks push LoadSuccess
 * and Shown states to the splash ad manager. They also record the show time and stop the progress
 * animation. Finishing closes the manager, clears the container, ends the activity and starts an
 * interstitial. onDestroy marks the state Closed and destroys the loaded ad.
 */
package com.welveno.android.ad.core.splash

import android.os.Bundle

import androidx.activity.addCallback
import androidx.fragment.app.FragmentActivity

import com.welveno.android.ad.core.Ad
import com.welveno.android.ad.core.AdLoaders
import com.welveno.android.ad.core.AdSdk
import com.welveno.android.ad.repository.localcache.AdLocalCache
import com.welveno.android.ad.utils.AdLog
import com.welveno.android.ad.utils.StatusBarHelper

import java.lang.ref.WeakReference

class HotSplashAdLauncherActivity : FragmentActivity() {

    private lateinit var splashAdView: SplashAdView
    /**
     * Empty until onAdLoaded. The weak reference keeps the activity from holding the ad strongly.
     */
    private var splashAdRef = WeakReference<Ad?>(null)

    public override fun onCreate(savedInstanceState: Bundle?) {
        /**
         * 设置全透明状态栏
         */
        StatusBarHelper.translucent(this)
        // The status bar is made translucent before super.onCreate and before the content view is
        // set.
        super.onCreate(savedInstanceState)
        splashAdView = AdSdk.adConfig.splashAdView
        setContentView(splashAdView.createContentView(this))
        onBackPressedDispatcher.addCallback {
            //返回键点击无效
        }
        splashAdView.startProgressAnimation()
        AdLoaders.startSplashAd(
            activity = this,
            adContainer = splashAdView.findSplashContainer(),
            isColdLaunch = false,
            onAdLoaded = { ad ->
                splashAdRef = WeakReference(ad)
                AdSdk.splashAdManager.updateSplashAdState(SplashAdState.LoadSuccess(ad))
                AdLog.d("CJAdSdk.AdLoad.Splash", "hot splash ad onAdLoaded")
            },
            onAdShow = {
                AdLog.d("CJAdSdk.AdLoad.Splash", "hot splash ad onAdShow")
                AdSdk.splashAdManager.updateSplashAdState(SplashAdState.Shown)
                AdLocalCache.splashAdShowTime = System.currentTimeMillis()
                splashAdView.cancelProgressAnimation()
            },
            onAdFinished = {
                AdLog.d("CJAdSdk.AdLoad.Splash", "hot splash ad onAdFinished")
                AdSdk.splashAdManager.close()
                splashAdView.removeAllViewsInContainer()
                finish()
                AdLoaders.startInterstitialAd(this@HotSplashAdLauncherActivity)
            })
    }

    public override fun onDestroy() {
        super.onDestroy()
        AdSdk.splashAdManager.updateSplashAdState(SplashAdState.Closed)
        // Destroys the ad only if it is still reachable, then drops the reference.
        splashAdRef.get()?.destroy()
        splashAdRef.clear()
    }

}
