/*
 * Renders a locally configured splash ad into a container: it inflates a layout with three images
 * and a skip button, loads the images with Glide, and ends the ad after five seconds, on skip, on
 * a tap on the second or third image, or on a shake. render builds the view through setupView,
 * reports the show, attaches the view and only then starts the countdown kept in countDownTimer.
 * Every exit goes through one close routine that stops the timer and the accelerometer listener
 * before reporting the close.
 */
package com.welveno.android.ad.core.splash

import android.app.Activity
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.annotation.RestrictTo

import com.bumptech.glide.Glide
import com.welveno.android.ad.core.AdRenderCallback
import com.welveno.android.ad.core.AdRenderer
import com.welveno.android.ad.core.R
import com.welveno.android.ad.repository.model.SplashBean
import com.welveno.android.ad.utils.AdLog
import com.welveno.android.ad.utils.JumpHelper

import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.sqrt

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class LocalSplashRender(
    private val activity: Activity,
    private val adContainer: ViewGroup
) : AdRenderer<LocalSplashAd, AdRenderCallback> {
    /**
     * Looked up on first use; close only touches it when a shake listener exists, so the service
     * is fetched only for shake-enabled ads.
     */
    private val sensorManager: SensorManager by lazy {
        activity.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    }
    private var countDownTimer: AdCountDownTimer? = null

    private fun displayImage(url: String, imageView: ImageView) {
        if (url.isEmpty()) return
        // Any URL containing ".gif", even in its query, is loaded as an animated GIF; an empty URL
        // leaves the view untouched.
        if (url.contains(".gif")) {
            Glide.with(imageView).asGif()
                .load(url).into(imageView)
        } else {
            Glide.with(imageView).load(url).into(imageView)
        }
    }

    private fun setupView(root: View, ad: LocalSplashAd, renderCallback: AdRenderCallback) {
        val adBean: SplashBean = ad.adBean
        val img1 = root.findViewById<ImageView>(R.id.iv1)
        val img2 = root.findViewById<ImageView>(R.id.iv2)
        val img3 = root.findViewById<ImageView>(R.id.iv3)
        val tvSkip = root.findViewById<View>(R.id.tv_skip)

        var sensorEventListener : SensorEventListener? = null

        // Shared exit for timer, skip, taps and shake: jump is true only for taps and shakes, and
        // the jump runs after onAdClosed and only when jump_url is non-empty, with a null
        // jump_type passed as an empty string.
        val close: (jump: Boolean) -> Unit = { jump ->
            countDownTimer?.cancel()
            countDownTimer = null
            sensorEventListener?.let {
                sensorManager.unregisterListener(sensorEventListener)
            }
            sensorEventListener = null
            renderCallback.onAdClosed(ad)
            if (jump && !adBean.jump_url.isNullOrEmpty()) {
                val type = adBean.jump_type ?: ""
                JumpHelper.jump(activity, type, adBean.jump_url ?: "")
            }
        }

        // Five seconds with one tick per second; the tick only logs the whole seconds left, and
        // finishing closes without a jump.
        countDownTimer = AdCountDownTimer(5, {
            AdLog.d("CJAdSdk.AdLoad.Splash", "Splash tick left ${it / 1000} s.")
        }, { close(false) })

        // An accelerometer listener is registered only for shake-enabled ads; its trigger closes
        // with a jump, like a tap.
        if (adBean.isShakeEnabled()) {
            sensorEventListener = AdSensorTrigger(
                adBean.trigger,
                adBean.angle
            ) {
                close(true)
            }
            sensorEventListener?.let {
                sensorManager.registerListener(
                    it,
                    sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_NORMAL
                )
            }
        }

        adBean.img1_url?.let { displayImage(it, img1) }
        adBean.img2_url?.let { displayImage(it, img2) }
        adBean.img3_url?.let { displayImage(it, img3) }

        // Click listeners are set only on images whose URL is non-null, so img1 is never clickable
        // and an empty URL still leaves its image clickable.
        adBean.img2_url?.let {
            img2.setOnClickListener {
                renderCallback.onAdClicked(ad)
                close(true)
            }
        }

        adBean.img3_url?.let {
            img3.setOnClickListener {
                renderCallback.onAdClicked(ad)
                close(true)
            }
        }
        tvSkip.visibility = View.VISIBLE
        tvSkip.setOnClickListener {
            close(false)
        }
    }

    override fun render(ad: LocalSplashAd, renderCallback: AdRenderCallback) {
        val splashView = LayoutInflater.from(activity)
            .inflate(R.layout.layout_local_splash, adContainer, false)

        // setupView must run first so countDownTimer exists when start is called below; the show
        // is reported with zero values before the view is added.
        setupView(splashView, ad, renderCallback)
        renderCallback.onAdShow(ad, 0, 0)
        adContainer.addView(splashView)
        countDownTimer?.start()
    }

    class AdCountDownTimer(
        countInSeconds: Int,
        private val tick: (Long) -> Unit,
        private val onCompleted: () -> Unit
    ) : CountDownTimer(countInSeconds * 1000L, 1000) {
        override fun onFinish() = onCompleted.invoke()
        override fun onTick(millisUntilFinished: Long) = tick(millisUntilFinished)
    }

    /** 摇一摇触发器
     * [accelerationThreshold] 加速度变化阈值
     * [angleThreshold] 角度变化阈值
     * [onSensorEventTrigger] 摇一摇触发回调
     */
    class AdSensorTrigger(
        private val accelerationThreshold: Int,
        private val angleThreshold: Int,
        private val onSensorEventTrigger: () -> Unit
    ) : SensorEventListener {
        /**
         * Makes the trigger fire once per instance; later readings over the thresholds are
         * ignored.
         */
        private var eventFired = false

        /**
         * Angle of the x/y acceleration in degrees, from -180 to 180; the caller compares its
         * magnitude.
         */
        private fun getRotationAngle(x: Float, y: Float): Float {
            return Math.toDegrees(atan2(y.toDouble(), x.toDouble())).toFloat()
        }

        override fun onSensorChanged(event: SensorEvent) {
            // 重力加速度
            val ax = event.values[0]
            val ay = event.values[1]
            val az = event.values[2]

            // Readings include gravity, so a device at rest already measures about 9.8; readings
            // (3, 4, 12) give magnitude 13 and angle about 53 degrees, which fires with thresholds
            // 10 and 45.
            val acceleration = sqrt((ax * ax + ay * ay + az * az).toDouble())
            val angle = getRotationAngle(ax, ay)

            if (acceleration > accelerationThreshold && abs(angle) > angleThreshold) {
                if (!eventFired) {
                    onSensorEventTrigger.invoke()
                    eventFired = true
                }
            }
        }

        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
    }
}
