/*
 * Drives the consent flow: it picks and configures a ConsentPlatform, runs it on the main thread
 * and sends its final status to the caller's listener. showFlow stores the platform in platform,
 * and the platform later reports through onPlatformDismissed, which either retries on an Activity
 * or calls resetFlow. resetFlow clears the shared platform and presenting state, hands the status
 * to a worker thread for handleResult, and the listener is then called back on the main thread. An
 * automatic flow waits in pendingFlow: applyBuilder merges overrides into it, and
 * applyManagerSettings sets mode and consumes it.
 */
package com.velvovik.internal.consent

import ads.bridge.AdConfig
import ads.bridge.AdConfig.StatusListener
import android.app.Activity
import android.util.Log
import com.velvovik.internal.ErrorLogger
import com.velvovik.internal.impl.ConsentBuilder
import com.velvovik.internal.impl.ConsentManager
import com.velvovik.internal.services.CoreServices
import com.velvovik.sdk.base.ThreadDispatcher

class ConsentFlowController {

    /**
     * Set by showFlow and cleared only by resetFlow; while it is non-null, showFlow answers any
     * new request with 13.
     */
    var platform: ConsentPlatform? = null
        private set
    /**
     * Copied from the manager settings. 0 shows no UI at all, 2 uses Google UMP whenever the
     * library loads, and other values use UMP only when vendor consents are already stored.
     */
    private var mode = 1
    private var presenting = false
    /**
     * Starts as a default automatic flow. An explicit showFlow call or applyManagerSettings clears
     * it, so it is consumed at most once.
     */
    private var pendingFlow: AdConfig? = AdConfig()

    /**
     * A flow given an explicit Activity is marked required, so it reports failures; one that
     * borrows the tracker's current Activity may wait for another. dismissible is passed through
     * to the platform.
     */
    fun showFlow(flow: AdConfig, dismissible: Boolean) {
        pendingFlow = null

        when {
            platform != null -> {
                notifyListener(flow.getListener(), 13)
            }
            mode == 0 -> {
                resetFlow(null, 5)
                // 4 (not required) when GDPR is disabled, otherwise 5 (unavailable).
                val status =
                    if (!CoreServices.getSettings().isGdprEnabled) 4
                    else 5
                notifyListener(flow.getListener(), status)
            }
            else -> {
                var viewActivity = flow.getActivity()
                val showByRequired: Boolean
                if (viewActivity == null) {
                    viewActivity = CoreServices.activityTracker.currentActivity()
                    showByRequired = false
                } else {
                    showByRequired = true
                    CoreServices.trackActivity(viewActivity)
                }

                var adContext = viewActivity?.applicationContext
                if (adContext == null) {
                    adContext = CoreServices.activityTracker.contextOrNull
                }

                if (adContext == null) {
                    resetFlow(null, 12)
                    notifyListener(flow.getListener(), 12)
                } else {
                    presenting = true
                    var platform: ConsentPlatform? = null
                    var umpPlatform: Class<com.google.android.ump.UserMessagingPlatform>?

                    try {
                        umpPlatform = com.google.android.ump.UserMessagingPlatform::class.java
                    } catch (e: Throwable) {
                        umpPlatform = null
                    }

                    // Mode 2 always prefers Google UMP when the library is available
                    if (
                        umpPlatform != null &&
                        (mode == 2 || ConsentPreferences.hasVendorConsents())
                    ) {
                        if (CoreServices.isDebugMode()) {
                            Log.d("CAS.AI", "The Consent flow: Google User Messaging platform")
                        }
                        try {
                            platform = ConsentUiFactory.createConsentPlatform(adContext)
                        } catch (ignored: Exception) {
                        }
                    }
                    if (platform == null) {
                        if (CoreServices.isDebugMode()) {
                            Log.d("CAS.AI", "The Consent flow: Simple GDPR platform")
                        }
                        platform = SimpleGdprPlatform()
                    }

                    platform.isDismissible = dismissible
                    platform.setListener(flow.getListener())
                    platform.setName(flow.getUrl())
                    platform.activity = viewActivity
                    platform.isRequired = showByRequired
                    this.platform = platform

                    // 0 means the platform must run to decide, and posting it calls
                    // ConsentPlatform.run on the main thread. Any other value, such as 3 when UMP
                    // already holds obtained consent, ends the flow through reportStatus.
                    val status = platform.getRequestStatus()
                    if (status == 0) {
                        ThreadDispatcher.postOnMain(platform)
                    } else {
                        platform.reportStatus(status)
                    }
                }
            }
        }
    }

    /**
     * Reports from a platform that is no longer current are ignored. A non-required platform keeps
     * the flow open on 14, and on 12 with a known Activity it retries 500 ms later. Every other
     * case ends the flow with the platform's listener and then detaches its Activity and listener.
     */
    fun onPlatformDismissed(platform: ConsentPlatform, status: Int) {
        if (this.platform != platform) return

        if (!platform.isRequired) {
            // 14: the activity was destroyed, the platform waits for another one
            if (status == 14) return
            if (status == 12) {
                val activity = platform.activity
                if (activity != null) {
                    // presentOnActivity checks again that the platform and Activity are still
                    // current, because the flow may end or move during the delay.
                    ThreadDispatcher.postDelayedOnMain(500) {
                        presentOnActivity(this, platform, activity)
                    }
                    return
                }
            }
        }

        val listener = platform.getDismissListener()
        resetFlow(listener, status)
        platform.activity = null
        platform.setListener(null)
    }

    /**
     * Has no effect once applyManagerSettings has consumed the pending flow, so it must run before
     * that call to matter.
     */
    fun applyBuilder(builder: ConsentBuilder) {
        val flow = pendingFlow ?: return
        val settingFlow = builder.getFlow() ?: return
        if (!settingFlow.isEnabled()) {
            if (CoreServices.isDebugMode()) {
                Log.d("CAS.AI", "The Consent Flow auto present disabled")
            }
            pendingFlow = null
            return
        }

        settingFlow.getListener()?.let {
            flow.setListener(it)
        }
        settingFlow.getActivity()?.let {
            flow.setActivity(it)
        }
        settingFlow.getUrl()?.let {
            flow.setUrl(it)
        }
    }

    /**
     * Always updates mode first. A disabled flow is dropped silently, mode 0 reports 5 or 4
     * without UI, and any other mode posts showFlow with dismissible false.
     */
    fun applyManagerSettings(manager: ConsentManager) {
        mode = manager.settings.consentMode
        val flow = pendingFlow ?: return

        pendingFlow = null
        if (!flow.isEnabled()) return

        if (mode == 0) {
            val status =
                if (CoreServices.getSettings().isGdprEnabled) 5
                else 4
            notifyListener(flow.getListener(), status)
        } else {
            if (CoreServices.isDebugMode()) {
                Log.d("CAS.AI", "The Consent Flow is presented automatically")
            }
            presenting = true
            ThreadDispatcher.postOnMain {
                presentFlowOnUi(this, flow)
            }
        }
    }

    fun isPresenting() = presenting

    /**
     * Clearing platform before posting lets a new showFlow start while this result is still on its
     * way.
     */
    private fun resetFlow(listener: StatusListener?, status: Int) {
        platform = null
        presenting = false
        ThreadDispatcher.postOnWorker(FlowResultTask(status, this, listener))
    }

    private class FlowResultTask(
        val status: Int,
        private val flow: ConsentFlowController,
        private val listener: StatusListener?
    ) :
        Runnable {

        override fun run() {
            handleResult(status, flow, listener)
        }
    }

    private fun handleResult(status: Int, listener: StatusListener?) {
        val mappedStatus = CoreServices.getSettings().mapLegacyStatus(status)
        presenting = false
        CoreServices.resetConsentState()
        notifyListener(listener, mappedStatus)
    }

    /**
     * Codes without a label, such as 10, log as failed internal. A null listener gets only the
     * log.
     */
    private fun notifyListener(listener: StatusListener?, status: Int) {
        if (CoreServices.isDebugMode()) {
            val statusInfo = when (status) {
                13 ->
                    "failed due to another dialog already shown"
                12 ->
                    "failed without UI Context"
                4 ->
                    "not required"
                5 ->
                    "unavailable"
                3 ->
                    "obtained"
                else ->
                    "failed internal"
            }
            Log.d("CAS.AI", "The consent flow status: $statusInfo")
        }

        if (listener != null) {
            ThreadDispatcher.postOnMain(StatusNotifyTask(listener, status))
        }
    }

    companion object {
        private fun presentFlowOnUi(controller: ConsentFlowController, flow: AdConfig) {
            controller.showFlow(flow, false)
        }

        private fun presentOnActivity(
            controller: ConsentFlowController,
            platform: ConsentPlatform,
            activity: Activity
        ) {
            if (
                controller.platform == platform &&
                activity == platform.activity
            ) {
                platform.presentOn(activity)
            }
        }

        fun handleResult(
            status: Int,
            controller: ConsentFlowController,
            listener: StatusListener?
        ) {
            controller.handleResult(status, listener)
        }

        /**
         * Exceptions thrown by the caller's listener are caught and logged so they do not escape
         * the main-thread task.
         */
        fun notifyDismiss(listener: StatusListener?, status: Int) {
            try {
                listener!!.onStatusChanged(status)
            } catch (e: Throwable) {
                ErrorLogger.logError(
                    e,
                    "The Consent Flow on dismiss listener error: ",
                    "CAS.AI",
                    e
                )
            }
        }
    }

    private class StatusNotifyTask(
        private val listener: StatusListener,
        private val status: Int
    ) :
        Runnable {
        override fun run() {
            notifyDismiss(listener, status)
        }
    }
}
