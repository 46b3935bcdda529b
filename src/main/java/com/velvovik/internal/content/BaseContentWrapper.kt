package com.velvovik.internal.content

import ads.bridge.AdEventListener
import com.velvovik.internal.services.CoreServices
import com.velvovik.mediation.MediationAgent
import com.velvovik.sdk.base.ThreadDispatcher

/**
 * One showing of a full-screen ad: passes the agent's events to the app's listener on the main
 * thread, and hands the agent back once the ad closed or failed to show.
 */
class BaseContentWrapper(
    private val listener: AdEventListener,
    private val onFinished: (MediationAgent) -> Unit
) {

    fun onAdShown(agent: MediationAgent) {
        AdContentState.setCurrentAd(agent)
        CoreServices.onImpression()
        ThreadDispatcher.postOnMain { listener.onStarted() }
    }

    fun onAdShowFailed(agent: MediationAgent, message: String) {
        finish(agent)
        ThreadDispatcher.postOnMain { listener.onError(message) }
    }

    fun onAdClicked(agent: MediationAgent) {
        agent.log("Clicked")
    }

    fun onAdCompleted() {
        ThreadDispatcher.postOnMain { listener.onComplete() }
    }

    fun onAdClosed(agent: MediationAgent) {
        finish(agent)
        ThreadDispatcher.postOnMain { listener.onClosed() }
    }

    fun onAdRevenuePaid(agent: MediationAgent, revenue: Double, precision: Int) {
        agent.log("Revenue $revenue, precision $precision")
        CoreServices.onRevenue(revenue)
    }

    /**
     * Revenue reported without a value is estimated from the agent's cpm.
     */
    fun onAdRevenuePaid(agent: MediationAgent) {
        CoreServices.onRevenue(agent.cpm / 1000.0)
    }

    private fun finish(agent: MediationAgent) {
        if (AdContentState.getCurrentAd() === agent) AdContentState.setCurrentAd(null)
        onFinished(agent)
    }
}
