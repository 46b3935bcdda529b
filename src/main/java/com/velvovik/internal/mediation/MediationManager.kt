/*
 * Builds four controllers from the same placement list, and each keeps only its own type's
 * placements. Banner uses the app's size and native the medium rectangle. Each call is passed to
 * the controller of the matching type, and a type with no controller reads as unavailable.
 */
package com.velvovik.internal.mediation

import ads.bridge.AdEventListener
import ads.bridge.AdManager
import ads.bridge.AdPlacement
import ads.bridge.AdRequestOptions
import ads.bridge.AdSize
import ads.bridge.AdType
import android.app.Activity
import android.view.ViewGroup
import com.velvovik.internal.services.CoreServices
import com.velvovik.sdk.base.ThreadDispatcher
import settings.SdkSettings

/**
 * The app's ad manager: one mediation controller for each of banner, interstitial, rewarded and
 * native.
 */
internal class MediationManager(placements: List<AdPlacement>, bannerSize: AdSize) : AdManager {

    /**
     * Controllers are built eagerly, so each one prepares its placements and creates its bidding
     * units when the manager is made.
     */
    private val controllers = mapOf(
        AdType.Banner to MediationController(AdType.Banner, placements, bannerSize),
        AdType.Interstitial to MediationController(AdType.Interstitial, placements, null),
        AdType.Rewarded to MediationController(AdType.Rewarded, placements, null),
        AdType.Native to MediationController(AdType.Native, placements, AdSize.MEDIUM_RECTANGLE)
    )

    /**
     * Starts every controller on the calling thread, unlike load(type), which posts to the worker.
     */
    fun load() = controllers.values.forEach { it.load() }

    override fun isInitialized() = CoreServices.isEnabled()

    /**
     * True when the controller finds a cached waterfall agent or a bid that can be shown.
     */
    override fun isAvailable(type: AdType) = controllers[type]?.isReady() == true

    /**
     * Adapter names joined with the default separator of joinToString, a comma and a space.
     */
    override fun getNetworkName() = CoreServices.getMediation().getAdapters().joinToString { it.net }

    override fun isEnabled() = CoreServices.isEnabled()

    /**
     * getValue throws for a missing key; all four types are in the map, so these lookups succeed.
     */
    override fun showInterstitial(activity: Activity, listener: AdEventListener) =
        controllers.getValue(AdType.Interstitial).show(activity, listener)

    override fun showRewarded(activity: Activity, listener: AdEventListener) =
        controllers.getValue(AdType.Rewarded).show(activity, listener)

    override fun showBanner(container: ViewGroup) = controllers.getValue(AdType.Banner).showBanner(container)

    override fun hideBanner() = controllers.getValue(AdType.Banner).hideBanner()

    /**
     * On the worker, where the controllers change their waterfalls.
     */
    override fun load(type: AdType) = ThreadDispatcher.postOnWorker { controllers[type]?.load() }

    override fun getNativeView() = controllers.getValue(AdType.Native).getNativeView()

    override fun setRequestOptions(options: AdRequestOptions) {
        // Only the targeting part of the options is kept, in the SDK-wide settings.
        SdkSettings.targeting = options.targeting
    }
}
