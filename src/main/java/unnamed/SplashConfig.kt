package unnamed

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import com.welveno.android.ad.core.splash.SplashAdView

/**
 * The splash pages' view from the arguments of initAd: a background, the ad container and, near
 * the bottom, a progress bar with a thumb icon and a text. Colours are "#RRGGBB"/"#AARRGGBB";
 * the background and the thumb icon are a colour or an image file path; the bottom margin is in
 * dp. A missing or unreadable value keeps the platform's default.
 */
class SplashConfig(
    private val background: String?,
    private val progressColor: String?,
    private val progressText: String?,
    private val progressTextColor: String?,
    private val progressBackgroundColor: String?,
    private val progressMarginBottom: String?,
    private val thumbIcon: String?,
) : SplashAdView {

    private lateinit var container: FrameLayout
    private var progressBar: SeekBar? = null
    private var animator: ValueAnimator? = null

    override fun createContentView(context: Context): View {
        val root = FrameLayout(context)
        drawable(background)?.let { root.background = it }
        val density = context.resources.displayMetrics.density
        val progress = SeekBar(context).apply {
            max = PROGRESS_MAX
            // Shows progress only; the user cannot drag it.
            setOnTouchListener { _, _ -> true }
            color(progressColor)?.let { progressTintList = ColorStateList.valueOf(it) }
            color(progressBackgroundColor)?.let { progressBackgroundTintList = ColorStateList.valueOf(it) }
            drawable(thumbIcon)?.let { thumb = it }
        }
        val text = TextView(context).apply {
            gravity = Gravity.CENTER
            text = progressText ?: ""
            color(progressTextColor)?.let { setTextColor(it) }
        }
        val bottom = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(progress)
            addView(text)
        }
        root.addView(bottom, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM
        ).apply {
            bottomMargin = ((progressMarginBottom?.toFloatOrNull() ?: 0f) * density).toInt()
        })
        // Added last, so a shown ad covers the progress.
        container = FrameLayout(context)
        root.addView(container, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
        ))
        progressBar = progress
        return root
    }

    override fun startProgressAnimation() {
        animator?.cancel()
        animator = ValueAnimator.ofInt(0, PROGRESS_MAX).apply {
            duration = PROGRESS_DURATION
            addUpdateListener { progressBar?.progress = it.animatedValue as Int }
            start()
        }
    }

    override fun cancelProgressAnimation() {
        animator?.cancel()
        animator = null
    }

    override fun findSplashContainer(): FrameLayout = container

    override fun removeAllViewsInContainer() {
        container.removeAllViews()
    }

    private fun color(value: String?): Int? =
        value?.let { runCatching { Color.parseColor(it) }.getOrNull() }

    private fun drawable(value: String?): Drawable? =
        color(value)?.let { ColorDrawable(it) } ?: value?.let { Drawable.createFromPath(it) }

    private companion object {
        const val PROGRESS_MAX = 100
        const val PROGRESS_DURATION = 3000L
    }
}
