/*
 * Watches activity lifecycles and turns activities whose class name matches a configured pattern
 * into ad show and close events for registered observers. init adds one lifecycle listener that
 * creates an AdActRecord for each matching activity, keyed by a WeakReference. The resume, pause
 * and destroy callbacks find that record by comparing referents, update it and notify observers.
 * detectCurrentAd and its delayed form query the same map for a live, resumed record.
 */
package com.bytedance.sdk.djx.proguard3.adtrack

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.bytedance.sdk.commonsdk.api.detector_api.AdEvent
import com.bytedance.sdk.commonsdk.api.detector_api.AdEventType
import com.bytedance.sdk.commonsdk.api.detector_api.DetectResult
import com.bytedance.sdk.commonsdk.api.detector_api.IAdObserver
import com.bytedance.sdk.commonsdk.api.detector_api.IDetectCallback
import com.bytedance.sdk.commonsdk.api.detector_api.InitConfig
import com.bytedance.sdk.djx.proguard3.lifecycle.ActivityLifecycleMonitor
import java.lang.ref.WeakReference

class AdActTracker {

    private val observers = ArrayList<IAdObserver>()
    /**
     * WeakReference does not override equals, so keys match by identity and lookups scan the
     * entries comparing get() with the activity; mutableMapOf keeps insertion order.
     */
    private val activityRecords = mutableMapOf<WeakReference<Activity>, AdActRecord>()
    private var initialized = false
    private var config: InitConfig? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * 初始化活动生命周期监听
     */
    fun init(initConfig: InitConfig) {
        config = initConfig
        // Config is replaced on every call, but the listener is added only once and keeps matching
        // against the adActInfos of the first call's config.
        if (initialized) return
        initialized = true

        ActivityLifecycleMonitor.getInstance().init(initConfig.context.applicationContext as Application)
        ActivityLifecycleMonitor.getInstance().addListener(object : ActivityLifecycleMonitor.ActivityLifecycleListener() {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                super.onActivityCreated(activity, savedInstanceState)
                // 检查是否匹配任何 actNameRegex
                val matched = initConfig.adActInfos?.firstOrNull {
                    // matches needs the whole class name to fit the pattern; the first matching
                    // AdActInfo sets the ad type, and unmatched activities get no record.
                    Regex(it.actNameRegex).matches(activity.componentName.className)
                }
                if (matched != null) {
                    val weakActivity = WeakReference(activity)
                    val record = AdActRecord(matched)
                    record.markCreated()
                    activityRecords[weakActivity] = record
                }
            }

            override fun onActivityResumed(activity: Activity) {
                super.onActivityResumed(activity)
                activityRecords.filterKeys { it.get() == activity }.values.forEach { record ->
                    record.markResumed()
                    // 仅当 Activity 是第一次 Resume 时触发广告展示事件
                    if (record.isFirstResume()) {
                        observers.forEach { observer ->
                            observer.onAdEvent(AdEvent(AdEventType.AD_EVENT_SHOW, record.adActInfo.adType, Bundle().apply {
                                putString("activity_name", activity.componentName.className)
                            }))
                        }
                    }
                }
            }

            override fun onActivityPaused(activity: Activity) {
                super.onActivityPaused(activity)
                activityRecords.filterKeys { it.get() == activity }.values.forEach { record ->
                    record.markPaused()
                }
            }

            override fun onActivityDestroyed(activity: Activity) {
                super.onActivityDestroyed(activity)
                // 送出广告关闭事件
                activityRecords.filterKeys { it.get() == activity }.keys.forEach { key ->
                    activityRecords[key]?.let { record ->
                        record.markDestroyed()
                        val totalDuration = record.getTotalDuration()
                        observers.forEach { observer ->
                            observer.onAdEvent(AdEvent(AdEventType.AD_EVENT_CLOSE, record.adActInfo.adType, Bundle().apply {
                                putString("activity_name", activity.componentName.className)
                                // Milliseconds of resumed time accumulated by the pause callbacks.
                                putLong("duration", totalDuration)
                            }))
                        }
                    }
                    activityRecords.remove(key)
                }
            }
        })
    }

    /**
     * 添加观察者
     */
    fun addObserver(observer: IAdObserver) {
        // Removing first keeps each observer registered at most once and moves a re-added one to
        // the end of the notification order.
        observers.remove(observer)
        observers.add(observer)
    }

    /**
     * 移除观察者
     */
    fun removeObserver(observer: IAdObserver) {
        observers.remove(observer)
    }

    /**
     * 检查是否有匹配的广告 Activity 存活且已恢复
     */
    fun detectCurrentAd(): DetectResult<AdEvent> {
        // 只检查已恢复的 Activity
        val resumed = activityRecords.filter { (key, _) ->
            val activity = key.get()
            activity != null && activityRecords[key]?.isResumed == true
        }.entries.lastOrNull()

        return if (resumed != null) {
            val adEvent = AdEvent(
                AdEventType.AD_EVENT_SHOW,
                resumed.value.adActInfo.adType,
                Bundle().apply {
                    // Falls back to an empty name if the activity was collected after the filter
                    // ran.
                    putString("activity_name", resumed.key.get()?.componentName?.className ?: "")
                    putLong("duration", resumed.value.getTotalDuration())
                }
            )
            DetectResult(true, 0, adEvent)
        } else {
            DetectResult(false, NO_AD_CODE, null)
        }
    }

    /**
     * 延迟检测广告
     */
    fun detectAdDelayed(delayMs: Long, callback: IDetectCallback<DetectResult<AdEvent>>) {
        // Runs on the main thread after delayMs; onSuccess is called even when no ad is found, and
        // the result's flag carries that outcome.
        mainHandler.postDelayed({
            val result = detectCurrentAd()
            callback.onSuccess(result)
        }, delayMs)
    }

    companion object {
        private const val NO_AD_CODE = 20001
    }
}
