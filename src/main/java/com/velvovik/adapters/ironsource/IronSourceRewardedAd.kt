/*
 * Loads and shows the IronSource rewarded video through the SDK's static calls, using the
 * manual-load listener. Each request runs on the main thread, sets this agent as that listener and
 * calls loadRewardedVideo. Showing rechecks availability and reports not ready if there is no
 * video. The SDK's rewarded callback maps to onAdCompleted. Impressions from the listener added at
 * construction are matched to this agent by the AdInfo saved on ready.
 */
package com.velvovik.adapters.ironsource

import android.app.Activity
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.impressionData.ImpressionData
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.model.Placement
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener
import com.velvovik.mediation.MediationAgent

/**
 * The IronSource rewarded video; the SDK holds one at a time.
 */
class IronSourceRewardedAd(appKey: String) : MediationAgent(appKey), LevelPlayRewardedVideoManualListener,
    ImpressionDataListener {

    private var adInfo: AdInfo? = null

    init {
        IronSource.addImpressionDataListener(this)
    }

    override fun requestAd() = requestMainThread()

    override fun onRequestMainThread() {
        // The listener is set on each request, before loading, so this agent receives the load
        // callbacks.
        IronSource.setLevelPlayRewardedVideoManualListener(this)
        IronSource.loadRewardedVideo()
    }

    override fun isAdCached() = super.isAdCached() && IronSource.isRewardedVideoAvailable()

    override fun showAd(activity: Activity) {
        if (IronSource.isRewardedVideoAvailable()) IronSource.showRewardedVideo() else onAdNotReadyToShow()
    }

    override fun onAdReady(info: AdInfo) {
        adInfo = info
        onAdLoaded()
    }

    override fun onAdLoadFailed(error: IronSourceError?) = reportLoadError(error)

    override fun onAdOpened(info: AdInfo) = onAdShown()

    override fun onAdRewarded(placement: Placement, info: AdInfo) = onAdCompleted()

    override fun onAdClosed(info: AdInfo) = onAdClosed()

    override fun onImpressionSuccess(data: ImpressionData) = reportRevenue(data, adInfo)
}
