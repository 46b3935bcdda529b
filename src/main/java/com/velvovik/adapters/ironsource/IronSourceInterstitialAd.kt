/*
 * Loads and shows the IronSource interstitial through the SDK's static calls. Each request runs on
 * the main thread, sets this agent as the interstitial listener and starts a load. Showing checks
 * readiness again and reports not ready otherwise. The AdInfo saved on ready lets reportRevenue
 * match impressions to this agent; those impressions arrive through a listener added at
 * construction.
 */
package com.velvovik.adapters.ironsource

import android.app.Activity
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.impressionData.ImpressionData
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener
import com.velvovik.mediation.MediationAgent

/**
 * The IronSource interstitial; the SDK holds one at a time.
 */
class IronSourceInterstitialAd(appKey: String) : MediationAgent(appKey), LevelPlayInterstitialListener,
    ImpressionDataListener {

    private var adInfo: AdInfo? = null

    init {
        IronSource.addImpressionDataListener(this)
    }

    override fun requestAd() = requestMainThread()

    override fun onRequestMainThread() {
        IronSource.setLevelPlayInterstitialListener(this)
        IronSource.loadInterstitial()
    }

    /**
     * Both the agent's cached state and the SDK's readiness must hold; either alone gives false.
     */
    override fun isAdCached() = super.isAdCached() && IronSource.isInterstitialReady()

    override fun showAd(activity: Activity) {
        if (IronSource.isInterstitialReady()) IronSource.showInterstitial() else onAdNotReadyToShow()
    }

    override fun onAdReady(info: AdInfo) {
        adInfo = info
        onAdLoaded()
    }

    override fun onAdLoadFailed(error: IronSourceError?) = reportLoadError(error)

    override fun onAdOpened(info: AdInfo) = onAdShown()

    override fun onAdClosed(info: AdInfo) = onAdClosed()

    override fun onImpressionSuccess(data: ImpressionData) = reportRevenue(data, adInfo)
}
