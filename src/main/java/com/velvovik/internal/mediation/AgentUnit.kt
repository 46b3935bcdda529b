/*
 * A unit with an empty identifier, the given cpm and status 1 that never allows requests and never
 * reports a cached ad.
 */
package com.velvovik.internal.mediation

import com.velvovik.mediation.MediationUnit

internal class AgentUnit(
    info: DefaultNetworkInfo,
    override val cpm: Double
) : MediationUnit("", info) {

    init {
        @Suppress("LeakingThis")
        statusCode = 1
    }

    override val isRequestAllowed get() = false

    override fun isAdCached() = false
}
