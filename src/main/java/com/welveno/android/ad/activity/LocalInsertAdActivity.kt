/*
 * Shows a full-screen insert ad described by an InsertBean that arrives through the launch intent.
 * A template view is built and bound into a frame, and a top image loads off the main thread. For
 * video ads, a looping player with mute, skip and feedback controls takes the place of the close
 * button, and the player pauses, resumes and releases with the activity lifecycle. Every exit goes
 * through finish, which reports the close to the statically held cacheAd and callback, so the
 * caller sets those before calling launch.
 */
package com.welveno.android.ad.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.addCallback
import androidx.core.content.IntentCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.welveno.android.ad.core.Ad
import com.welveno.android.ad.core.AdRenderCallback
import com.welveno.android.ad.core.AdSdk
import com.welveno.android.ad.core.R
import com.welveno.android.ad.core.template.LocalInsertAdTemplate
import com.welveno.android.ad.repository.model.InsertBean
import com.welveno.android.ad.utils.DialogHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import unnamed.PlayerFactoryProvider
import xyz.doikki.videoplayer.player.VideoView

class LocalInsertAdActivity : FragmentActivity() {
  private lateinit var topImageView: ImageView
  private lateinit var videoContainer: ViewGroup
  private lateinit var videoView: VideoView
  private lateinit var btnMute: ImageView
  private lateinit var btnFeedback: TextView
  private lateinit var btnSkip: TextView
  private lateinit var templateLayout: FrameLayout
  private lateinit var btnClose: ImageView
  lateinit var insertBean: InsertBean
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_local_insert)

    // If the extra is missing, the activity finishes and returns before initView, so insertBean
    // stays uninitialized and no view is bound.
    insertBean = IntentCompat.getParcelableExtra(intent, EXTRA_INSERT_BEAN, InsertBean::class.java)
      ?: run {
        finish()
        return
      }


    // Consumes back presses so the ad cannot be dismissed with the back key.
    onBackPressedDispatcher.addCallback {
    }

    initView()
  }

  private fun initView() {
    topImageView = findViewById(R.id.top_image)
    videoContainer = findViewById(R.id.video_container)
    videoView = findViewById(R.id.video_view)
    btnMute = findViewById(R.id.btn_mute)
    btnFeedback = findViewById(R.id.btn_feedback)
    btnSkip = findViewById(R.id.btn_skip)
    templateLayout = findViewById(R.id.layout_template)
    btnClose = findViewById(R.id.icon_close)

    loadImages()
    val template = LocalInsertAdTemplate()
    val templateView = template.createView(LayoutInflater.from(this), insertBean.layoutRes)
    template.bindTemplate(this, insertBean)
    templateLayout.addView(templateView)

    // Video ads can be left only through skip or feedback, because the close button is hidden.
    if (insertBean.isVideo) {
      videoContainer.visibility = View.VISIBLE
      btnClose.visibility = View.GONE
      initVideoView()
      btnSkip.setOnClickListener {
        finish()
      }
      btnFeedback.setOnClickListener {
        DialogHelper.showAdFeedbackDialog(this) {
          finish()
        }
      }
      // The selected state tracks mute: clicking an unselected button mutes and selects it, and
      // clicking again unmutes and clears it.
      btnMute.setOnClickListener { v ->
        val selected = v.isSelected
        videoView.setMute(!selected)
        v.isSelected = !selected
      }
    } else {
      videoContainer.visibility = View.GONE
      btnClose.visibility = View.VISIBLE
      btnClose.setOnClickListener {
        finish()
      }
    }
  }

  private fun initVideoView() {
    val url = insertBean.videoUrl
    // With no URL the player is neither configured nor started, but the video container stays
    // visible.
    if (url != null) {
      videoView.setPlayerFactory(PlayerFactoryProvider.createPlayerFactory())
      videoView.setUrl(url)
      videoView.setVideoController(null)
      videoView.setLooping(true)
      videoView.start()
    }

  }

  override fun onDestroy() {
    super.onDestroy()
    // The isInitialized check covers the case where onCreate finished early because the extra was
    // missing.
    if (::insertBean.isInitialized && insertBean.isVideo) {
      videoView.release()
    }
  }

  override fun onPause() {
    super.onPause()
    if (insertBean.isVideo) {
      videoView.pause()
    }
  }

  override fun onResume() {
    super.onResume()
    if (insertBean.isVideo) {
      videoView.resume()
    }
  }

  /**
   * Skip, feedback, close and the early exit in onCreate all reach this method. onAdClosed is
   * called only when both cacheAd and the callback are non-null, and neither is cleared
   * afterwards.
   */
  override fun finish() {
    super.finish()
    overridePendingTransition(0, 0)

    cacheAd?.let {
      cacheAdRenderCallback?.onAdClosed(it)
    }
  }

  companion object {
    private const val EXTRA_INSERT_BEAN = "insertBean"

    /**
     * These are static, so they are shared by every instance and outlive any one activity.
     */
    var cacheAd: Ad? = null
    var cacheAdRenderCallback: AdRenderCallback? = null

    fun launch(context: Context, data: InsertBean) {
      val intent = Intent(context, LocalInsertAdActivity::class.java)
      intent.putExtra(EXTRA_INSERT_BEAN, data)
      context.startActivity(intent)
    }
  }

  private fun loadImages() {
    // The work runs in lifecycleScope, so it is cancelled when the activity is destroyed. There is
    // a single job, so awaitAll returns a one-item list.
    lifecycleScope.launch {
      try {
        val topImageJob = async(Dispatchers.IO) {
          AdSdk.adImageLoader.loadAdBitmap(
            this@LocalInsertAdActivity,
            insertBean.topUrl
          )
        }
        val bitmaps = awaitAll(topImageJob)
        val topBitmap = bitmaps.getOrNull(0)
        // A null bitmap is skipped. The image counts as a GIF whenever ".gif" appears anywhere in
        // the URL, for example "a.gif?x=1".
        topBitmap?.let {
          AdSdk.adImageLoader.displayImage(it, topImageView, insertBean.topUrl?.contains(".gif") == true)
        }
      } catch (e: Exception) {
        // On failure the stack trace is printed and the top image is left empty.
        e.printStackTrace()
      }
    }
  }

}
