/*
 * Base for a consent UI that runs as a main-thread Runnable. run presents on the stored Activity
 * when it is usable, and each outcome reaches the shared controller through reportStatus.
 * Subclasses supply getRequestStatus and presentOn.
 */
package com.velvovik.internal.consent

import ads.bridge.AdConfig.StatusListener
import android.app.Activity
import android.util.Log
import com.velvovik.internal.content.AdContentState
import com.velvovik.internal.services.CoreServices

abstract class ConsentPlatform : Runnable {

    var activity: Activity? = null
    var isRequired = false
    var isDismissible = false
    private var name: String? = null
    private var listener: StatusListener? = null

    fun getName(): String? = name

    fun setName(name: String?) {
        this.name = name
    }

    /**
     * Adopts a new Activity and tries again; a required flow stays on the Activity it was given.
     */
    fun presentIfReady(activity: Activity) {
        if (isRequired || activity == this.activity) return

        this.activity = activity
        run()
    }

    fun setListener(listener: StatusListener?) {
        this.listener = listener
    }

    fun getDismissListener(): StatusListener? {
        return listener
    }

    open fun reportStatus(status: Int) {
        CoreServices.consentFlow.onPlatformDismissed(this, status)
    }

    /**
     * Reports 14 first, which keeps a non-required flow open. It then moves to the tracker's
     * current Activity and runs again if that Activity differs.
     */
    fun onActivityDestroyed(activity: Activity) {
        if (activity != this.activity) return
        reportStatus(14)
        val activeActivity = CoreServices.activityTracker.currentActivity() ?: return
        if (activity != activeActivity) {
            this.activity = activeActivity
            run()
        }
    }

    override fun run() {
        val activity = activity
        if (activity != null && !activity.isFinishing) {
            // A non-required flow does not present over a current ad or over the Google ads
            // AdActivity; it simply returns and waits for a later call.
            if (
                !isRequired &&
                (AdContentState.getCurrentAd() != null ||
                        activity.javaClass.name == "com.google.android.gms.ads.AdActivity")
            ) {
                return
            }

            if (CoreServices.isDebugMode()) {
                Log.d("CAS.AI", "The Consent Flow present on: ${activity.javaClass.name}")
            }

            presentOn(activity)
        } else if (isRequired) {
            reportStatus(12)
        } else if (CoreServices.isDebugMode()) {
            Log.d("CAS.AI", "The Consent Flow is waiting for the Activity")
        }
    }

    abstract fun getRequestStatus(): Int

    abstract fun presentOn(activity: Activity)
}
