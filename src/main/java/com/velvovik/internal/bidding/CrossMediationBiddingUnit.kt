/*
 * A bidding unit that stands for another mediation, identified by its placementId. It never
 * reports cached content, its requestBid only logs, and createAgent throws NotImplementedError,
 * which BiddingHandler.loadWinnerContent catches as a load failure.
 */
package com.velvovik.internal.bidding

import com.velvovik.internal.mediation.DefaultNetworkInfo
import com.velvovik.mediation.MediationAgent
import com.velvovik.mediation.bidding.BidRequestData
import com.velvovik.mediation.bidding.BiddingUnit

internal class CrossMediationBiddingUnit(adType: Int, data: DefaultNetworkInfo, mediation: String)
    : BiddingUnit(adType, data, mediation) {

    val mediationId: String
        get() = placementId
    /**
     * Three known ids get display names, and any other id is used as is.
     */
    val displayName = when (mediationId) {
        "max" -> "AppLovin"
        "admob" -> "AdMob"
        "is" -> "IronSource"
        else -> mediationId
    }

    override fun isAdCached(): Boolean = false

    override fun requestBid(request: BidRequestData) {
        log("Cross mediation: $mediationId")
    }

    override fun createAgent(): MediationAgent {
        throw NotImplementedError()
    }

}
