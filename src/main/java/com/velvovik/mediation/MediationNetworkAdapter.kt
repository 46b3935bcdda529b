/*
 * Holds the initialization state machine that every network adapter shares, along with the hooks
 * that subclasses override to build ad agents. A caller enters through initialize, which verifies
 * the adapter, sets state to 2 and calls startInit. startInit runs the subclass's initMain, and
 * the subclass later reports back through onInitialized, which finishes on the worker thread and
 * notifies every queued MediationInitListener. Listeners stay in a shared list until success, or a
 * failure thrown from initMain, clears it. A network named in the mediation's locked list waits in
 * state 7 until unlockInitializeNetwork restarts it.
 */
package com.velvovik.mediation

import ads.bridge.AdSize
import ads.bridge.AdManager
import ads.bridge.AdsSettings
import android.content.ActivityNotFoundException
import android.content.Context
import android.util.Log
import com.velvovik.internal.mediation.DefaultNetworkInfo
import com.velvovik.internal.services.CoreServices
import com.velvovik.mediation.bidding.BiddingUnit
import com.velvovik.sdk.base.ThreadDispatcher
import config.AdsConfig
import kotlin.reflect.KClass
import org.json.JSONException

abstract class MediationNetworkAdapter(val net: String) {

    var appID = ""

    internal var errorMessage: String? = null
    /**
     * Starts at 1, where initialize may begin. It is 2 while initMain runs, 0 after success, 5
     * after a failure, 4 after a timeout and 7 while a network lock holds the adapter back.
     */
    internal var state: Int = 1
    /**
     * Null until the first listener arrives. The list is kept after a reported failure so that
     * listeners still hear a later retry, and it is cleared after success or after an exception
     * thrown by initMain.
     */
    private var listeners: MutableList<MediationInitListener>? = null

    internal val adTypeECPM = floatArrayOf(0f, 0f, 0f)

    open fun getNetworkClass(): KClass<*> = MediationNetworkAdapter::class

    abstract val requiredVersion: String

    @Throws(IllegalAccessException::class, NoSuchFieldException::class)
    abstract fun getVersionAndVerify(): String?

    open fun getAdapterVersion(): String = ""

    open fun getVerifyError(): String? = null

    open fun getIntegrationError(context: Context): String? = null

    abstract fun initMain()

    open fun initMainFromSecondProcess(context: Context) {}

    /**
     * Callback of receiving new updated Settings
     */
    @Throws(JSONException::class)
    open fun prepareSettings(info: NetworkInfo) {}

    /**
     * Callback in the privacy settings of network has changed
     */
    open fun onUserPrivacyChanged(privacy: PrivacySettings) {}

    /**
     * Callback in the global Mute setting has changed.
     */
    open fun onMuteAdSoundsChanged(muted: Boolean) {}

    /**
     * Callback in development mode has changed.
     */
    open fun onDebugModeChanged(enabled: Boolean) {}

    /**
     * Reached from checkInitTimeout only while state is still 2. Listeners are notified but not
     * cleared, so a late onInitialized call still reaches them.
     */
    open fun onInitializeTimeout() {
        state = 4
        errorMessage = "canceled by time out"
        logError("canceled by time out")
        listeners?.forEach { it.onMediationInitialized(this) }
    }

    /**
     * Callback in initialize finished successful or by errorMessage during proses.
     */
    fun onInitialized(errorMessage: String? = null, afterDelay: Int = 0) {
        // Moves the work to the worker thread, so finishInit and its listener callbacks never run
        // on the caller's thread. afterDelay is passed through as the delay.
        ThreadDispatcher.postDelayedOnWorker(afterDelay) {
            finishInit(errorMessage)
        }
    }

    open fun isEarlyInit(): Boolean = false

    open fun isInitialized(): Boolean = state == 0

    protected fun skipInitialize() {
        // Only an adapter that has not started jumps straight to initialized; an adapter in any
        // other state is left as it is.
        if (state == 1) state = 0
    }

    fun isDemoAdMode(): Boolean = CoreServices.isDemoAdMode()

    /**
     * Infix and binds tighter than !=, so this returns true when bit 0x1 of the core flags is
     * clear. For example, flags 6 gives true and flags 7 gives false.
     */
    fun isAvoidAndroid8ANRAllowed(): Boolean = CoreServices.getFlags() and 0x1 != 0x1

    fun getRemoteField(
        type: Int,
        adSize: AdSize,
        mrec: Boolean,
        lead: Boolean
    ): String =
        DefaultNetworkInfo().findRemoteField("rtb", type, adSize, mrec, lead)

    @Throws(IllegalAccessException::class, NoSuchFieldException::class)
    fun getConstValue(className: String, constName: String): String {
        // A class that cannot be loaded yields an empty string, but a missing field on a loaded
        // class still throws NoSuchFieldException.
        val clazz = try {
            Class.forName(className)
        } catch (ignored: Throwable) {
            null
        }
        return clazz?.getDeclaredField(constName)?.get(null)?.toString() ?: ""
    }

    fun getMetaData(key: String): String? = CoreServices.getMetaData(key)

    fun log(message: String) {
        if (CoreServices.isDebugMode()) {
            Log.println(Log.DEBUG, "CAS.AI", "In [$net] $message")
        }
    }

    fun warning(message: String) {
        Log.println(Log.WARN, "CAS.AI", "In [$net] $message")
    }

    internal fun initialize(listener: MediationInitListener? = null) {
        // Each call either answers the listener at once or queues it. State 0 reports success and
        // states 4 and 5 report the stored error. State 2 only adds the listener, skipping
        // duplicates. States 1 and 7 verify the adapter and then start it.
        if (isInitialized()) {
            state = 0
            listener?.onMediationInitialized(this)
        } else if (state == 2) {
            if (listener != null) {
                listeners?.let {
                    if (!it.contains(listener)) it.add(listener)
                    return
                }
                listeners = mutableListOf(listener)
            }
        } else if (state == 5 || state == 4) {
            listener?.onMediationInitialized(this)
        } else if (validateBeforeInit()) {
            if (listener != null) {
                listeners?.let {
                    if (!it.contains(listener)) it.add(listener)
                } ?: run { listeners = mutableListOf(listener) }
            }
            // State must be 2 before startInit runs, because startInit does nothing in any state
            // other than 2 or 7.
            state = 2
            startInit()
        }
    }

    internal fun validateBeforeInit(): Boolean {
        val error = try {
            getVerifyError()
        } catch (e: Throwable) {
            e.toString()
        }
        // A null or empty result counts as passing. Any Throwable thrown by getVerifyError becomes
        // the error text and moves the adapter to state 5.
        if (error.isNullOrEmpty()) return true

        logError("Verification failed: $error")
        state = 5
        errorMessage = error
        return false
    }

    private fun startInit() {
        if (state == 2 || state == 7) {
            // If this network's own name is in the locked list, initMain is skipped. State 7 lets
            // a later initialize call or unlockInitializeNetwork run startInit again.
            CoreServices.getMediation().getLockedNetworks()?.let {
                if (it.contains(net)) {
                    logInfo("Delayed init cause by locked another network")
                    state = 7
                    errorMessage = "Delayed init cause by locked another network"
                    listeners?.forEach { it.onMediationInitialized(this) }
                    return
                }
            }
            logInfo("Begin")
            try {
                initMain()
                // If initMain reported neither success nor failure before returning, a check 15000
                // ms later fires onInitializeTimeout when state is still 2.
                if (!isInitialized() && state == 2) {
                    ThreadDispatcher.postDelayedOnWorker(15000) {
                        checkInitTimeout()
                    }
                }
            } catch (noActivity: ActivityNotFoundException) {
                logInfo("Delayed to wait Activity")
                // State stays 2 while waiting. The retry runs once an Activity is available, or
                // after 2000 ms if waitActivity returns false, and the wait repeats for each new
                // ActivityNotFoundException.
                val next = Runnable {
                    startInit()
                }
                if (!CoreServices.waitActivity(next)) {
                    ThreadDispatcher.postDelayedOnWorker(2000, next)
                }
            } catch (e: Throwable) {
                handleInitFail(e)
            }
        }
    }

    private fun checkInitTimeout() {
        try {
            if (!isInitialized() && state == 2) {
                onInitializeTimeout()
            }
        } catch (e: Throwable) {
            Log.e("CAS.AI", "Initialization [$net] timeout error: ${e.javaClass.name}", e)
        }
    }

    private fun handleInitFail(e: Throwable) {
        state = 5
        // Missing classes mean the network's SDK is not on the classpath. In that case a fixed
        // message replaces the exception text and no stack trace is logged.
        val message: String? = if (e is NoClassDefFoundError || e is ClassNotFoundException) {
            "SDK Not Found"
        } else {
            Log.e("CAS.AI", "Initialization [$net] failed: ${e.javaClass.name}", e)
            e.message
        }
        errorMessage = message
        listeners?.forEach { it.onMediationInitialized(this) }
        listeners = null
    }

    private fun finishInit(errorMessage: String?) {
        if (errorMessage == null) {
            logInfo("Successes")
            state = 0
            this.errorMessage = null
        } else {
            logError(errorMessage)
            state = 5
            this.errorMessage = errorMessage
            // Allow initialization again after 30 sec
            ThreadDispatcher.postDelayedOnWorker(30000) {
                // Only an adapter still in state 5 after 30000 ms goes back to 1, so a success or
                // a new attempt in the meantime is not overwritten.
                if (state == 5) {
                    state = 1
                    this.errorMessage = null
                    logInfo("Restored")
                }
            }
        }

        // On failure, listeners are notified but kept, so they hear again when a retry made after
        // the restore finishes.
        listeners?.forEach { it.onMediationInitialized(this) }
        if (errorMessage == null) {
            // free initialization delegates
            listeners = null
        }
    }

    private fun logInfo(message: String) {
        if (CoreServices.isDebugMode()) {
            Log.println(Log.DEBUG, "CAS.AI", "Initialization [$net] $message")
        }
    }

    private fun logError(message: String) {
        Log.println(Log.ERROR, "CAS.AI", "Initialization [$net] $message")
    }

    fun getPrivacySettings(): PrivacySettings = CoreServices.getPrivacySettings()

    open fun connectToOwnMediation(unit: BiddingUnit) {
    }

    @Throws(IllegalAccessException::class, NoSuchFieldException::class, JSONException::class)
    open fun initBidding(adType: Int, info: NetworkInfo, adSize: AdSize): BiddingUnit? = null
    @Throws(JSONException::class)
    open fun initBanner(info: NetworkInfo, size: AdSize): BannerAgent = throw NotImplementedError()
    @Throws(JSONException::class)
    open fun initRewarded(info: NetworkInfo): MediationAgent = throw NotImplementedError()
    @Throws(JSONException::class)
    open fun initInterstitial(info: NetworkInfo): MediationAgent = throw NotImplementedError()
    open fun initNative(info: NetworkInfo): BannerAgent = throw NotImplementedError()
    open fun initAppOpenAd(settings: String, manager: AdManager): AppOpenAdAdapter? = null

    open fun isWaterfallAllowedWithBidding(): Boolean = false

    open fun migrateToMediation(network: String, currencyId: Int, info: NetworkInfo) {
        onUserPrivacyChanged(getPrivacySettings())
    }

    /**
     * Creates the shared locked list on first use. The same name can be added twice, and the
     * remove call in unlockInitializeNetwork takes out only one copy.
     */
    fun lockInitializeNetwork(network: String) {
        CoreServices.getMediation().getLockedNetworks()?.add(network)
            ?: CoreServices.getMediation().setLockedNetworks(mutableListOf(network))
    }

    fun unlockInitializeNetwork(network: String) {
        CoreServices.getMediation().getLockedNetworks()?.remove(network)
        val adapter = CoreServices.getMediation().findAdapter(network)
        // Only an adapter waiting in state 7 is restarted. startInit checks the locked list again,
        // so the adapter keeps waiting while its name is still listed.
        if (adapter != null && adapter.state == 7) {
            adapter.startInit()
        }
    }

    fun getUserID(): String = CoreServices.getUserID()

    fun getSettings(): AdsSettings = AdsConfig.settings

    fun getContextService(): ContextService = CoreServices.contextService

}
