/*
 * Connects the IronSource SDK to the mediation layer. prepareSettings must run before initMain,
 * because it stores the placement identifier as appID, which initMain passes to IronSource.init
 * with this adapter as the listener. Completion then calls onInitialized. Each init method wraps
 * the placement identifier in an agent for its ad format.
 */
package com.velvovik.adapters.ironsource

import ads.bridge.AdSize
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.sdk.InitializationListener
import com.velvovik.mediation.BannerAgent
import com.velvovik.mediation.MediationAgent
import com.velvovik.mediation.MediationNetworkAdapter
import com.velvovik.mediation.NetworkInfo

/**
 * The IronSource network (LevelPlay): its placements' id is the app key, which initializes it.
 */
class IronSourceAdapter : MediationNetworkAdapter("IronSource"), InitializationListener {

    override val requiredVersion = "7.5.1"

    /**
     * Reports requiredVersion itself; no version is read from the SDK here.
     */
    override fun getVersionAndVerify(): String? = requiredVersion

    override fun getAdapterVersion() = "7.5.1.1"

    override fun prepareSettings(info: NetworkInfo) {
        appID = info.identifier
    }

    override fun initMain() = IronSource.init(getContextService().context, appID, this)

    override fun onInitializationComplete() = onInitialized()

    override fun initBanner(info: NetworkInfo, size: AdSize): BannerAgent = IronSourceBannerAd(info.identifier)

    override fun initInterstitial(info: NetworkInfo): MediationAgent = IronSourceInterstitialAd(info.identifier)

    override fun initRewarded(info: NetworkInfo): MediationAgent = IronSourceRewardedAd(info.identifier)
}
