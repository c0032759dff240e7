/*
 * Builds a local feed ad view and places it in the given container. render inflates the layout,
 * wires the click and close listeners, then runs a coroutine that downloads both images in
 * parallel on the IO dispatcher. Once both arrive, it replaces the container's content with the ad
 * view, shows the images, adds the template view, and reports the shown size to the callback.
 */
package com.welveno.android.ad.core.feed

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.RestrictTo
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.welveno.android.ad.core.AdRenderCallback
import com.welveno.android.ad.core.AdRenderer
import com.welveno.android.ad.core.AdSdk
import com.welveno.android.ad.core.R
import com.welveno.android.ad.core.template.LocalFeedAdTemplate
import com.welveno.android.ad.utils.AdLog
import com.welveno.android.ad.utils.DialogHelper
import com.welveno.android.ad.utils.DisplayHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.awaitAll

/**
 * 渲染本地信息流广告
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class LocalFeedAdRenderer(
    private val activity: Activity,
    private val adContainer: ViewGroup
) : AdRenderer<LocalFeedAd, AdRenderCallback> {

    /**
     * The process-wide scope is not cancelled when the activity is destroyed, so the download
     * coroutine can outlive the page.
     */
    private val appScope: LifecycleCoroutineScope by lazy {
        ProcessLifecycleOwner.get().lifecycleScope
    }

    /**
     * True only when the view's context is an Activity and the renderer's activity is finishing.
     */
    private fun isOnDestroy(view: View): Boolean {
        return view.context is Activity && activity.isFinishing
    }

    override fun render(ad: LocalFeedAd, renderCallback: AdRenderCallback) {
        val adView = LayoutInflater.from(activity).inflate(
            R.layout.fragment_local_feed,
            null
        )
        // The view is kept on the ad before the images finish downloading.
        ad.feedAdView = adView
        val adBean = ad.adBean
        val iv1 = adView.findViewById<ImageView>(R.id.iv_1)
        val iv2 = adView.findViewById<ImageView>(R.id.iv_2)
        val layoutTemplate = adView.findViewById<FrameLayout>(R.id.layout_template)
        val ivClose = adView.findViewById<View>(R.id.iv_close)
        adView.setOnClickListener {
            renderCallback.onAdClicked(ad)
        }
        // The container is emptied and onAdClosed fires only after the feedback dialog reports
        // back, and only while the page is still alive.
        ivClose.setOnClickListener {
            DialogHelper.showAdFeedbackDialog(activity) {
                if (isOnDestroy(adContainer)) return@showAdFeedbackDialog
                adContainer.removeAllViews()
                renderCallback.onAdClosed(ad)
            }
        }
        // Both async jobs start at once, so the total wait is the slower download rather than the
        // sum of both.
        appScope.launch(Dispatchers.Main) {
            val topImageJob = async(Dispatchers.IO) {
                AdSdk.adImageLoader.loadAdBitmap(activity, adBean.topUrl)
            }
            val imageJob = async(Dispatchers.IO) {
                AdSdk.adImageLoader.loadAdBitmap(activity, adBean.url)
            }
            try {
                AdLog.d("CJAdSdk.AdLoad.Feed", "start to download images from FeedAdBean.")
                // 等待两张图片都下载完成
                val bitmaps = awaitAll(topImageJob, imageJob)
                AdLog.d("CJAdSdk.AdLoad.Feed", "download images from FeedAdBean completed .")
                // A page left meanwhile keeps its container as it is.
                if (isOnDestroy(adContainer)) return@launch
                adContainer.visibility = View.VISIBLE
                adContainer.removeAllViews()
                // Detaching the view first keeps addView from failing if the view still has a
                // parent.
                DisplayHelper.removeFromParent(adView)
                adContainer.addView(adView)
                // awaitAll keeps the job order, so index 0 is the top image and index 1 is the
                // main image. A null URL gives false for the gif flag.
                AdSdk.adImageLoader.displayImage(
                    bitmaps.getOrNull(0),
                    iv1,
                    adBean.topUrl?.contains(".gif") == true
                )
                AdSdk.adImageLoader.displayImage(
                    bitmaps.getOrNull(1),
                    iv2,
                    adBean.url?.contains(".gif") == true
                )
                val layoutRes = adBean.layoutRes
                val template = LocalFeedAdTemplate()
                val templateView = template.createView(LayoutInflater.from(activity), layoutRes)
                template.bindTemplate(activity, adBean)
                layoutTemplate.addView(templateView)
                // The 350 ms delay lets the container lay out, so the width and height passed to
                // onAdShow reflect the attached view.
                adContainer.postDelayed(Runnable {
                    renderCallback.onAdShow(
                        ad, adContainer.width, adContainer.height
                    )
                }, 350)
            } catch (e: Exception) {
                // A failure in either download or in binding ends here. In that case onAdShow is
                // never called.
                AdLog.e("CJAdSdk.AdLoad.Feed", e)
            }
        }
    }
}
