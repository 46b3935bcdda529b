/*
 * Drives one ad instance through load, show and destroy for a mediation manager. beginRequest
 * calls the subclass's requestAd, and the subclass then reports through onAdLoaded or
 * onAdFailedToLoad. Both post to the worker thread, where onRequestSuccess or onRequestFailed
 * update errorCode, notify the manager and pass the result to the load listener. Show-time
 * callbacks go to the content listener, mostly through ActionRunnable posts. errorCode -1 together
 * with statusCode 0 is the cache test, and disposeAd clears that -1.
 */
package com.velvovik.mediation

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.velvovik.internal.DelayPolicy
import com.velvovik.internal.PropertyRef
import com.velvovik.internal.content.BaseContentWrapper
import com.velvovik.internal.impl.EmptyNetworkAdapter
import com.velvovik.internal.mediation.AgentLoadListener
import com.velvovik.internal.mediation.AgentsManager
import com.velvovik.internal.mediation.DefaultNetworkInfo
import com.velvovik.internal.services.CoreServices
import com.velvovik.sdk.base.ThreadDispatcher
import com.velvovik.sdk.nativead.CASNativeAd
import java.util.concurrent.Callable

/**
 * Agent that manage ad load, show and events for each ad instance.
 */
abstract class MediationAgent(placementId: String)
    : MediationUnit(placementId, DefaultNetworkInfo()), MediationInitListener {

    /**
     * Holds 0 at start and after disposal, -1 while a loaded ad is held, otherwise the last
     * failure code given to onRequestFailed or setErrorCode.
     */
    private var errorCode: Int = 0

    private val contentListenerRef = PropertyRef<BaseContentWrapper?>(null)
    internal var contentListener: BaseContentWrapper? by contentListenerRef

    private val loadListenerRef = PropertyRef<AgentLoadListener?>(null)
    internal var loadListener: AgentLoadListener? by loadListenerRef

    private var showWithoutNetwork: Boolean = true
    private var waitForPayments: Boolean = false

    final override var cpm: Double = -1.0

    internal open fun initManager(manager: AgentsManager, ecpm: Double, netInfo: NetworkInfo) {
        error = ""
        this.manager = manager
        networkInfo = netInfo
        // Values at or below -0.1, such as -1.0, leave the current cpm; 0.0 or any positive value
        // replaces it.
        if (ecpm > -0.1) {
            cpm = ecpm
        }
    }

    final override fun beginRequest() {
        super.beginRequest()
        requestAd()
    }

    abstract fun requestAd()

    protected open fun onRequestMainThread() {}

    protected fun requestMainThread() {
        // Posted, not called: ActionRunnable.call only runs the destroy action.
        ThreadDispatcher.postOnMain(
            ActionRunnable(RUNNABLE_REQUEST_MAIN, null)
        )
    }

    final override fun onRequestSuccess() {
        log("Loaded [$lastResponseTime ms]")
        // Set before the cache check so isAdCached can pass; a subclass that has not kept its ad
        // then turns the success into failure code 1001.
        errorCode = -1
        super.onRequestSuccess()
        if (isAdCached()) {
            manager?.onAgentStateChanged(this)
            loadListener?.onAgentLoaded(this)
        } else {
            onRequestFailed("Loaded but not cached", 1001, -1)
        }
    }

    final override fun onRequestFailed(message: String, code: Int, delay: Int) {
        log("Failed to load: $message [$lastResponseTime ms]", true)
        errorCode = code
        super.onRequestFailed(message, code, delay)
        manager?.onAgentStateChanged(this)
        val content = contentListener
        // There are three outcomes. A non-banner agent with a content listener reports a show
        // failure and stops. Any agent without a content listener disposes its ad and tells the
        // load listener. A banner with a content listener keeps its ad and only tells the load
        // listener.
        if (this !is BannerAgent || content == null) {
            if (content != null) {
                content.onAdShowFailed(this, message)
                return
            }
            safeDisposeAd()
        }
        loadListener?.onAgentFailed(this)
    }

    final override fun onRequestTimeout() {
        super.onRequestTimeout()
        log("Load timeout", true)
        manager?.onAgentStateChanged(this)
        // A timeout neither disposes the ad nor touches the content listener.
        loadListener?.onAgentFailed(this)
    }

    open fun onAdLoaded() {
        // Success is handled on the worker thread, the same thread that failures are delivered on.
        ThreadDispatcher.postOnWorker(ActionRunnable(RUNNABLE_REQUEST_SUCCESS, null))
    }

    fun onAdFailedToLoad(errorCode: Int) {
        onAdFailedToLoad(null, errorCode, -1)
    }

    open fun onAdFailedToLoad(message: String?, errorCode: Int, delay: Int = -1) {
        val failure = Runnable { onRequestFailed(message ?: DelayPolicy.getErrorMessage(errorCode), errorCode, delay) }
        // Delay 0 uses the immediate worker post, and any other value, including -1, uses a normal
        // post. A null message is replaced by the text DelayPolicy maps from the code.
        if (delay == 0) ThreadDispatcher.postImmediateOnWorker(failure) else ThreadDispatcher.postOnWorker(failure)
    }

    open fun onNativeAdLoaded(ad: CASNativeAd) {
        onAdLoaded()
    }

    abstract fun showAd(activity: Activity)

    open fun onAdShownNotPaid() {
        // Marks the agent as awaiting payment before the shown event reaches the content listener.
        waitForPayments = true
        contentListener?.onAdShown(this)
    }

    open fun onAdShown() {
        contentListener?.onAdShown(this)
    }

    fun onAdRevenuePaid(revenue: Double, precision: Int) {
        // Scaled by 1000 to compare with cpm: revenue 0.001 with cpm 2.0 gives 1.0, below 2.0, so
        // the change is logged; nothing else depends on it.
        if (1000.0 * revenue < cpm) {
            log("Revenue is changed")
        }
        // Zero or negative revenue is forwarded as 0.0 with precision 2 instead of the given
        // values.
        if (revenue > 0.0) {
            contentListener?.onAdRevenuePaid(this, revenue, precision)
        } else {
            contentListener?.onAdRevenuePaid(this, 0.0, 2)
        }
    }

    fun onAdRevenuePaid() {
        contentListener?.onAdRevenuePaid(this)
    }

    open fun onAdClosed() {
        // The close reaches the content listener 200 ms later on the worker thread.
        ThreadDispatcher.postDelayedOnWorker(200, ActionRunnable(RUNNABLE_CONTENT_CLOSE, null))
    }

    fun onAdClicked() {
        contentListener?.onAdClicked(this)
    }

    fun onAdCompleted() {
        contentListener?.onAdCompleted()
    }

    fun onAdNotReadyToShow() {
        showFailed("Ad not ready")
    }

    open fun showFailed(error: String) {
        ThreadDispatcher.postOnWorker(
            ActionRunnable(RUNNABLE_NOTIFY_SHOW_FAILED, error)
        )
    }

    open fun disposeAd() {
        // Only a successful load's -1 is reset, so isAdCached turns false while any failure code
        // is kept.
        if (errorCode == -1) errorCode = 0
        creativeIdentifier = null
        log("Disposed", true)
    }

    protected open fun onDestroyMainThread(target: Any) {}

    protected fun destroyMainThread(target: Any?) {
        if (target != null) {
            try {
                // This blocks the calling thread for up to 15 seconds while the main thread runs
                // onDestroyMainThread. A failure or timeout is only logged as a warning.
                ThreadDispatcher.callOnMain(15L, ActionRunnable(RUNNABLE_DESTROY_NATIVE, target))
            } catch (e: Throwable) {
                warning(e.toString())
            }
        }
    }

    override fun onMediationInitialized(adapter: MediationNetworkAdapter) {
        // Subclasses that call initNetwork must override this, since the base throws for every
        // adapter.
        throw NotImplementedError()
    }

    fun warning(message: String) {
        manager?.warning(message, this)
    }

    fun log(message: String) {
        log(message, false)
    }

    fun log(message: String, important: Boolean) {
        manager?.log(message, this, important)
    }

    protected fun setFooterECPM() {
        cpm = -0.1
        priceAccuracy = 2
    }

    internal fun getErrorCode() = errorCode

    override fun isAdCached(): Boolean {
        return errorCode == -1 && statusCode == 0
    }

    internal fun setErrorCode(value: Int) {
        errorCode = value
    }

    internal fun safeDisposeAd() {
        try {
            // Subclass dispose errors are caught and logged as warnings so the failure handling
            // that called this continues.
            disposeAd()
        } catch (e: Throwable) {
            warning("Dispose error: $e")
        }
    }

    fun getContext(): Context {
        return manager?.context ?: CoreServices.contextService.context
    }

    fun findActivity(): Activity? {
        // The manager's context is used only when it is an Activity; otherwise the context
        // service's activity is returned, which may be null.
        return (manager?.context as? Activity) ?: CoreServices.contextService.activity
    }

    fun logAnalytics(eventName: String, content: Bundle) {
        CoreServices.analytics.logEvent(eventName, content)
    }

    fun initNetwork(net: String) {
        val adapter = CoreServices.getMediation().findAdapter(net)
        if (adapter == null) {
            // An unknown network gets an EmptyNetworkAdapter so the callback still fires at once.
            onMediationInitialized(EmptyNetworkAdapter(net))
        } else if (adapter.isInitialized()) {
            onMediationInitialized(adapter)
        } else {
            log("Wait end of initialization $net")
            // This agent is passed as the init listener, so onMediationInitialized arrives later
            // from the adapter.
            adapter.initialize(this)
        }
    }

    fun isShowWithoutNetwork() = showWithoutNetwork

    fun setShowWithoutNetwork(value: Boolean) {
        showWithoutNetwork = value
    }

    fun isWaitForPayments() = waitForPayments

    fun setWaitForPayments(value: Boolean) {
        waitForPayments = value
    }

    private inner class ActionRunnable(
        private val action: Int,
        private val payload: Any?
    ) : Runnable, Callable<Boolean> {

        /**
         * Only the destroy action is run through call, on the main thread via callOnMain. Every
         * other action returns false there.
         */
        override fun call(): Boolean {
            val target = payload
            return if (action == RUNNABLE_DESTROY_NATIVE && target != null) {
                onDestroyMainThread(target)
                true
            } else false
        }

        override fun run() {
            // Every action runs inside one catch, so a throwing listener is only logged as a
            // warning; an unknown action does nothing.
            try {
                when (action) {
                    RUNNABLE_REQUEST_MAIN -> {
                        try {
                            onRequestMainThread()
                        } catch (e: Throwable) {
                            // A throw from the main-thread request is reported as load failure
                            // code 0 with a delay instead of escaping the posted runnable.
                            onAdFailedToLoad(e.toString(), 0, 60 * 6000)
                        }
                    }
                    RUNNABLE_REQUEST_SUCCESS -> {
                        onRequestSuccess()
                    }
                    RUNNABLE_NOTIFY_SHOW_FAILED -> {
                        val showListener = contentListener
                        if (showListener != null) {
                            showListener.onAdShowFailed(this@MediationAgent, payload as String)
                        } else {
                            warning("Show failed skipped because Content Listener is Null")
                        }
                    }
                    RUNNABLE_CONTENT_CLOSE -> {
                        contentListener?.onAdClosed(this@MediationAgent)
                    }
                }
            } catch (e: Throwable) {
                warning("Action $action exception: $e")
            }
        }
    }

    private companion object {
        /**
         * These action ids are compared only in run and call, so they need only be distinct.
         */
        private const val RUNNABLE_REQUEST_MAIN = 11
        private const val RUNNABLE_NOTIFY_SHOW_FAILED = 12
        private const val RUNNABLE_DESTROY_NATIVE = 22
        private const val RUNNABLE_REQUEST_SUCCESS = 0
        private const val RUNNABLE_CONTENT_CLOSE = 4
    }
}
