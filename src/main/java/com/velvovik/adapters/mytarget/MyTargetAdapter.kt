/*
 * Creates one myTarget agent for each placement by reading the placement identifier as an integer
 * slot id, for each of the four formats. Agents are built with null as their second argument, and
 * the requested banner size is not passed on.
 */
package com.velvovik.adapters.mytarget

import ads.bridge.AdSize
import com.velvovik.mediation.BannerAgent
import com.velvovik.mediation.MediationAgent
import com.velvovik.mediation.MediationNetworkAdapter
import com.velvovik.mediation.NetworkInfo

/**
 * The myTarget network: waterfall agents for a slot id, native ones included; the network needs no
 * initialization.
 */
class MyTargetAdapter : MediationNetworkAdapter("myTarget") {

    override val requiredVersion = "5.17.0"

    override fun getVersionAndVerify(): String? = requiredVersion

    override fun getAdapterVersion() = "5.17.0.2"

    override fun initMain() = onInitialized()

    /**
     * toInt throws NumberFormatException when the identifier is not a decimal integer, so a
     * malformed slot id fails agent creation here.
     */
    override fun initBanner(info: NetworkInfo, size: AdSize): BannerAgent = MyTargetBannerAd(info.identifier.toInt(), null)

    override fun initInterstitial(info: NetworkInfo): MediationAgent = MyTargetInterstitialAd(info.identifier.toInt(), null)

    override fun initRewarded(info: NetworkInfo): MediationAgent = MyTargetRewardedAd(info.identifier.toInt(), null)

    override fun initNative(info: NetworkInfo): BannerAgent = MyTargetNativeAd(info.identifier.toInt(), null)
}
