package com.velvovik.internal.mediation

import com.velvovik.mediation.MediationAgent

/**
 * Hears whether an agent's request ended loaded or failed.
 */
interface AgentLoadListener {
    fun onAgentLoaded(agent: MediationAgent)

    fun onAgentFailed(agent: MediationAgent)
}
