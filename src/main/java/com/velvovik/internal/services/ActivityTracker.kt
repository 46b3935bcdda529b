/*
 * Follows the application's activity lifecycle to know the application context and the activity
 * last resumed. It also runs tasks that asked to wait for an activity. start must come first: it
 * stores the application context and registers these callbacks, and until then waitActivity
 * refuses tasks and context throws. Each resume records the activity, runs the waiting tasks and
 * lets the consent flow present itself; each destroy is passed to the consent flow.
 */
package com.velvovik.internal.services

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.velvovik.mediation.ContextService
import java.lang.ref.WeakReference

/**
 * The application context and the activity in front, followed through the application's
 * lifecycle callbacks; runs the tasks that wait for an activity when one appears.
 */
class ActivityTracker : ContextService, Application.ActivityLifecycleCallbacks {

    private var appContext: Context? = null
    /**
     * Held weakly so a closed activity is not kept alive by the tracker.
     */
    private var current: WeakReference<Activity>? = null
    private val waiting = mutableListOf<Runnable>()

    val contextOrNull: Context?
        get() = appContext

    override val context: Context
        get() = appContext ?: throw IllegalStateException("The ads SDK is not initialized")

    override val activity: Activity?
        get() = currentActivity()

    /**
     * A finishing or destroyed activity reads as null.
     */
    fun currentActivity(): Activity? = current?.get()?.takeUnless { it.isFinishing || it.isDestroyed }

    fun start(context: Context) {
        val application = context.applicationContext
        // A repeated call with the same application returns here, so the callbacks are registered
        // once.
        if (appContext === application) return
        appContext = application
        (application as? Application)?.registerActivityLifecycleCallbacks(this)
    }

    fun track(activity: Activity) {
        current = WeakReference(activity)
        // Tasks are copied and the list cleared under the lock, then run outside it; a task queued
        // while they run waits for the next resume.
        val tasks = synchronized(waiting) { waiting.toList().also { waiting.clear() } }
        tasks.forEach { it.run() }
    }

    /**
     * False when no activity can be followed, so the caller must retry by itself.
     */
    fun waitActivity(task: Runnable): Boolean {
        if (appContext !is Application) return false
        synchronized(waiting) { waiting.add(task) }
        return true
    }

    override fun onActivityResumed(activity: Activity) {
        track(activity)
        CoreServices.consentFlow.platform?.presentIfReady(activity)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        CoreServices.consentFlow.platform?.onActivityDestroyed(activity)
    }
}
