/*
 * Tracks the single agent whose request is in flight. A new load replaces any earlier agent, and
 * the timeout fires only if that same agent is still pending.
 */
package com.velvovik.internal.mediation

import com.velvovik.mediation.MediationAgent
import com.velvovik.sdk.base.HandlerTask
import com.velvovik.sdk.base.ThreadDispatcher
import config.AdsConfig

/**
 * Requests one agent's content at a time and times the request out after the settings' timeout.
 */
class ContentLoader {

    private var agent: MediationAgent? = null
    private var timeout: HandlerTask? = null

    val isActive: Boolean
        get() = agent != null

    fun isPending(agent: MediationAgent) = this.agent === agent

    fun load(agent: MediationAgent) {
        // Cancelling first drops the previous agent's timer, so that timer cannot fire for the new
        // agent.
        cancel()
        this.agent = agent
        timeout = ThreadDispatcher.postDelayedOnWorker(AdsConfig.settings.timeoutSeconds * 1000) {
            // The identity check ignores a timer for an agent already replaced or cancelled;
            // clearing agent first makes isPending false during onRequestTimeout.
            if (this.agent === agent) {
                this.agent = null
                agent.onRequestTimeout()
            }
        }
        agent.beginRequest()
    }

    fun cancel() {
        timeout?.cancel()
        timeout = null
        agent = null
    }
}
