/*
 * Abstract ad unit that holds a placement, its network info and the state of its current request.
 * beginRequest marks the unit as loading and stamps the time. onRequestSuccess resets the state.
 * setErrorDelay and onRequestFailed record an error and push lastRequestTime into the future.
 * isRequestAllowed then blocks new requests until that time passes, so lastRequestTime serves both
 * as the start stamp of a request and as the next allowed request time. Most other properties read
 * through to CoreServices or AdsConfig on each access.
 */
package com.velvovik.mediation

import ads.bridge.Ad
import ads.bridge.AdType
import ads.bridge.AdsSettings
import com.velvovik.internal.DelayPolicy
import com.velvovik.internal.PropertyRef
import com.velvovik.internal.mediation.AgentsManager
import com.velvovik.internal.mediation.DefaultNetworkInfo
import com.velvovik.internal.services.CoreServices
import config.AdsConfig
import kotlin.math.min

abstract class MediationUnit(
    placementId: String,
    networkInfo: NetworkInfo
) : Ad {

    constructor(placementId: String, net: String) : this(
        placementId,
        DefaultNetworkInfo(net)
    )

    var placementId: String = placementId

    var networkInfo: NetworkInfo = networkInfo

    override val network: String
        get() = networkInfo.displayName

    var error: String = ""

    override val adType: AdType
        get() {
            // Falls back to AdType.None when there is no manager or when the manager reports no
            // type.
            val agents = manager
            if (agents != null) {
                val type = agents.adType
                if (type != null) return type
            }
            return AdType.None
        }

    open fun beginRequest() {
        error = ""
        // Code 2 shows as "Loading" in status.
        statusCode = 2
        lastRequestTime = System.currentTimeMillis()
    }

    val userID: String
        get() = CoreServices.getUserID()

    final override var creativeIdentifier: String? = null
    override val identifier: String
        get() = placementId

    final override var priceAccuracy: Int = 0

    val impressionDepth: Int
        get() = CoreServices.getImpressionDepth()

    val lifetimeRevenue: Double
        get() = CoreServices.getLifetimeRevenueMicros() / 1000000.0

    val adSettings: AdsSettings
        get() = AdsConfig.settings

    val versionInfo: String
        get() = try {
            // Any Throwable from the adapter lookup, or a missing adapter, yields an empty string.
            CoreServices.getMediation().findAdapter(
                network
            )?.getAdapterVersion() ?: ""
        } catch (ignored: Throwable) {
            ""
        }

    val status: String
        get() = when (statusCode) {
            1 -> "Pending"
            2 -> "Loading"
            3 -> "Error"
            4 -> "Timeout"
            5 -> "Init failed"
            6 -> "Not supported"
            7 -> "Ignored"
            8 -> "Skipped"
            else -> ""
        }

    /**
     * Codes 1 to 8 map to the labels in status; 0, the idle state set on success, maps to an empty
     * label.
     */
    var statusCode = 0
        internal set

    internal val lastResponseTime: Long
        get() = if (lastRequestTime > 0) System.currentTimeMillis() - lastRequestTime else 0
    internal var lastRequestTime = 0L
        private set

    /**
     * Starts at the base retry delay, grows with each backoff failure and returns to the base on
     * success.
     */
    private var errorBackoff = DelayPolicy.baseRetryDelay(AdsConfig.settings)

    private val managerRef = PropertyRef<AgentsManager?>(null)
    internal var manager by managerRef

    val contextService: ContextService
        get() = CoreServices.contextService

    val privacySettings: PrivacySettings
        get() = CoreServices.getPrivacySettings()

    val isDemo: Boolean
        get() = CoreServices.isDemoAdMode()

    internal open val isRequestAllowed: Boolean
        get() = statusCode < 4 && lastRequestTime < System.currentTimeMillis()

    open fun onRequestSuccess() {
        error = ""
        statusCode = 0
        errorBackoff = DelayPolicy.baseRetryDelay(AdsConfig.settings)
        lastRequestTime = 0L
    }

    internal open fun setErrorDelay(message: String, delay: Int) {
        if (delay == 0) {
            // A zero delay clears the status and the time gate so the unit may retry at once; the
            // previous error text is kept.
            statusCode = 0
            lastRequestTime = 0L
        } else {
            error = message
            statusCode = 3
            if (delay < 0) {
                // Retry delay grows by half after each failure, up to 500000 ms
                lastRequestTime = System.currentTimeMillis() + errorBackoff
                // For example, a backoff of 10000 waits 10000 ms now, and the next failures wait
                // 15000, then 22500, and so on until the cap.
                errorBackoff = min(errorBackoff + errorBackoff / 2, 500000)
            } else {
                lastRequestTime = System.currentTimeMillis() + delay
            }
        }
    }

    internal open fun onRequestTimeout() {
        statusCode = 4
    }

    internal open fun onRequestFailed(message: String, errorCode: Int, delay: Int) {
        when (errorCode) {
            // These error codes ignore the caller's delay and get fixed waits of 10 s or 360 s;
            // all other codes pass the delay through, with negative meaning backoff.
            2 -> setErrorDelay(message, 10000)
            6, 1004 -> setErrorDelay(message, 360000)
            else -> setErrorDelay(message, delay)
        }
    }

    open fun toggleIgnoreMode() {
        // Pending and Ignored swap with each other, Skipped is cleared to idle through a zero
        // delay, and any other state becomes Skipped; the manager is told after every change.
        when (statusCode) {
            1 -> statusCode = 7
            7 -> statusCode = 1
            8 -> setErrorDelay("", 0)
            else -> statusCode = 8
        }
        manager?.onAgentStateChanged(this)
    }
}
