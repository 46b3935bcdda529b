/*
 * Holds the SDK's process-wide state: the activity tracker that supplies the context, the adapter
 * registry, the consent controller, impression and revenue counters, and a privacy view backed by
 * stored consent. start hands the context to the tracker and releases the requests queued by
 * shouldPostpone onto the worker thread; callers that arrive earlier queue their task instead of
 * running. Most helpers read the context through the tracker and fall back to false, null or true
 * when it is not set yet, while getUserID and the consent fallback throw without it.
 */
package com.velvovik.internal.services

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Bundle
import android.preference.PreferenceManager
import android.provider.Settings
import com.velvovik.internal.consent.ConsentFlowController
import com.velvovik.internal.consent.ConsentPreferences
import com.velvovik.mediation.ContextService
import com.velvovik.mediation.PrivacySettings
import com.velvovik.sdk.base.AdEventBus
import com.velvovik.sdk.base.ThreadDispatcher
import config.AdsConfig
import java.security.MessageDigest
import java.text.DecimalFormat
import java.util.UUID
import settings.SdkSettings

/**
 * The SDK's shared services: context and activities, settings, the adapter registry, the consent
 * flow, network state and statistics.
 */
@Suppress("DEPRECATION")
object CoreServices {

    val activityTracker = ActivityTracker()
    val contextService: ContextService = activityTracker
    val consentFlow = ConsentFlowController()
    /**
     * Prints two to four decimals: 1.5 becomes 1.50 and 0.123456 becomes 0.1235.
     */
    val formatForPrice = DecimalFormat("0.00##")
    private val mediation = AdapterRegistry()
    private val postponed = mutableListOf<Runnable>()

    /**
     * Volatile so isEnabled, which reads it without the lock, sees a change made on another
     * thread.
     */
    @Volatile
    private var started = false
    private var impressionDepth = 0
    private var lifetimeRevenueMicros = 0L

    /**
     * Starts the services; requests postponed until now are run on the worker.
     */
    fun start(context: Context) {
        activityTracker.start(context)
        (context as? Activity)?.let { trackActivity(it) }
        // Setting started and draining the queue under the same lock as shouldPostpone means a
        // task is either queued before this and posted here, or refused afterward; none is left
        // behind.
        val tasks = synchronized(postponed) {
            started = true
            postponed.toList().also { postponed.clear() }
        }
        tasks.forEach { ThreadDispatcher.postOnWorker(it) }
    }

    fun getStateService() = this

    fun isEnabled() = started

    /**
     * True while the services are not started: the task is kept and run once they are.
     */
    fun shouldPostpone(task: Runnable): Boolean = synchronized(postponed) {
        if (started) return false
        // The same Runnable is queued once even if it is postponed again.
        if (!postponed.contains(task)) postponed.add(task)
        true
    }

    fun getMediation() = mediation

    fun getSettings() = SdkSettings

    fun isDebugMode() = AdsConfig.settings.debugMode

    fun isLogEnabled() = AdsConfig.settings.isLoggingEnabled

    fun isDemoAdMode() = isTestDevice()

    /**
     * Bit 0x1 turns off the Android 8 ANR workaround; this build sets no flag.
     */
    fun getFlags() = 0

    /**
     * True when the settings list this device: the MD5 of its Android id, in upper case.
     */
    fun isTestDevice(): Boolean {
        val context = activityTracker.contextOrNull ?: return false
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: return false
        // Each of the 16 digest bytes becomes two upper-case hex digits, giving a 32-character id
        // to match against the settings.
        val hash = MessageDigest.getInstance("MD5").digest(androidId.toByteArray())
            .joinToString("") { "%02X".format(it) }
        return AdsConfig.settings.testDeviceIds.contains(hash)
    }

    fun trackActivity(activity: Activity) = activityTracker.track(activity)

    fun waitActivity(task: Runnable) = activityTracker.waitActivity(task)

    fun getMetaData(key: String): String? {
        val context = activityTracker.contextOrNull ?: return null
        return try {
            // Meta-data values that are not strings come back through toString; a missing bundle
            // or key gives null.
            context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                .metaData?.get(key)?.toString()
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }

    /**
     * A random id made on first use and kept in the preferences.
     */
    fun getUserID(): String {
        // activityTracker.context throws before start, so this needs the SDK started.
        val preferences = PreferenceManager.getDefaultSharedPreferences(activityTracker.context)
        return preferences.getString("cas_user_id", null)
            ?: UUID.randomUUID().toString().also { preferences.edit().putString("cas_user_id", it).apply() }
    }

    fun getImpressionDepth() = impressionDepth

    fun getLifetimeRevenueMicros() = lifetimeRevenueMicros

    internal fun onImpression() {
        impressionDepth++
    }

    internal fun onRevenue(revenue: Double) {
        // Stored in millionths with truncation: a revenue of 1.5 adds 1500000.
        lifetimeRevenueMicros += (revenue * 1_000_000).toLong()
    }

    val analytics = Analytics
    val networkState = NetworkState

    object Analytics {
        fun logEvent(name: String, params: Bundle) {
            AdEventBus.listener?.onEvent(name, params)
        }
    }

    object NetworkState {
        fun isNetworkAvailable(): Boolean {
            val manager = activityTracker.contextOrNull
                ?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return true
            return manager.activeNetworkInfo?.isConnected == true
        }
    }

    /**
     * Tells every adapter that the user's privacy choices changed.
     */
    fun resetConsentState() {
        val privacy = getPrivacySettings()
        mediation.getAdapters().forEach { it.onUserPrivacyChanged(privacy) }
    }

    fun getPrivacySettings(): PrivacySettings = privacySettings

    /**
     * Reads the stored consent on each call, so the one shared object reflects the current
     * choices.
     */
    private val privacySettings = object : PrivacySettings {
        override fun getConsentString(net: String) = ConsentPreferences.getTcString()

        // A stored vendor status of 1 means consent and 2 means refusal; anything else falls back
        // to the built-in form's answer, which is null when unanswered.
        override fun isConsentGiven(net: String) = when (ConsentPreferences.getVendorConsentStatus()) {
            1 -> true
            2 -> false
            else -> SdkSettings.getUserConsent()
        }

        override fun getPolicyString(net: String) = ConsentPreferences.getUsPrivacyString()

        override fun isUnderAge(net: String): Boolean? = null

        override fun isRestricted(net: String) = ConsentPreferences.getCcpaConsent() == 1
    }
}
