/*
 * A single process-wide instance that, once init has registered it with an Application, passes
 * created, resumed, paused and destroyed events to every listener added through addListener, in
 * the order they were added. Started, stopped and save-state events are dropped. Listeners extend
 * ActivityLifecycleListener and override only the events they need; the others stay empty.
 */
package com.bytedance.sdk.djx.proguard3.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Forwards the application's activity lifecycle to the listeners added here.
 */
class ActivityLifecycleMonitor private constructor() : Application.ActivityLifecycleCallbacks {

    open class ActivityLifecycleListener {
        open fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        open fun onActivityResumed(activity: Activity) {}
        open fun onActivityPaused(activity: Activity) {}
        open fun onActivityDestroyed(activity: Activity) {}
    }

    /**
     * Copy-on-write, so forEach walks a snapshot. A listener added while an event is being
     * dispatched first hears the next event, and dispatch never throws
     * ConcurrentModificationException.
     */
    private val listeners = CopyOnWriteArrayList<ActivityLifecycleListener>()
    private var application: Application? = null

    /**
     * Registers with the application once; a new application replaces the old one.
     */
    fun init(application: Application) {
        // Because of the identity check, calling init again with the same application does
        // nothing, so callbacks are never registered twice with it. A different application first
        // unregisters this monitor from the old one, so events come from only one application.
        if (this.application === application) return
        this.application?.unregisterActivityLifecycleCallbacks(this)
        this.application = application
        application.registerActivityLifecycleCallbacks(this)
    }

    fun addListener(listener: ActivityLifecycleListener) {
        // addIfAbsent compares with equals, so adding the same listener twice still delivers each
        // event to it once.
        listeners.addIfAbsent(listener)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        listeners.forEach { it.onActivityCreated(activity, savedInstanceState) }
    }

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {
        listeners.forEach { it.onActivityResumed(activity) }
    }

    override fun onActivityPaused(activity: Activity) {
        listeners.forEach { it.onActivityPaused(activity) }
    }

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        listeners.forEach { it.onActivityDestroyed(activity) }
    }

    companion object {
        private val instance = ActivityLifecycleMonitor()

        @JvmStatic
        fun getInstance() = instance
    }
}
