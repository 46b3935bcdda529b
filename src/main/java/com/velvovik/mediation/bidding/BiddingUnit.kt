package com.velvovik.mediation.bidding

import com.velvovik.internal.bidding.BiddingHandler
import com.velvovik.internal.mediation.AgentLoadListener
import com.velvovik.mediation.MediationAgent
import com.velvovik.mediation.MediationUnit
import com.velvovik.mediation.NetworkInfo

/**
 * A network placement that bids in the auction; the winner's agent loads the ad.
 * The type is the ad type's bitmask (1 banner, 2 interstitial, 4 rewarded).
 */
abstract class BiddingUnit(
    private val type: Int,
    data: NetworkInfo,
    placementId: String
) : MediationUnit(placementId, data), AgentLoadListener {

    override var cpm: Double = 0.0
    private var bidResult: BidResult? = null

    var agent: MediationAgent? = null

    /**
     * The last bid price sorts the units: the best bidders are asked first.
     */
    val score: Double
        get() = cpm

    /**
     * The winner's ad is loaded already.
     */
    val isReady: Boolean
        get() = agent?.isAdCached() == true

    fun getAdType(): Int = type

    override fun isAdCached() = statusCode == 0 && bidResult != null

    fun isWaitingForResult() = bidResult != null

    open fun requestBid(request: BidRequestData) {
        beginRequest()
        startBid(request)
    }

    open fun startBid(request: BidRequestData) {
        onRequestFailed("Bidding is not supported")
    }

    abstract fun createAgent(): MediationAgent

    /**
     * A loss drops the bid.
     */
    open fun onBidNotice(notice: BidNotice) {
        if (!notice.isWin()) clear()
    }

    fun setBidResult(result: BidResult) {
        bidResult = result
        cpm = result.price
    }

    fun notifyBidReady() {
        (manager as? BiddingHandler)?.onBidReceived(this)
    }

    fun onRequestFailed(message: String) {
        onRequestFailed(message, 0, -1)
        (manager as? BiddingHandler)?.onBidFailed(this)
    }

    fun onAdFailed(error: AdErrorInfo) {
        onRequestFailed(error.message, error.code, -1)
        (manager as? BiddingHandler)?.onBidFailed(this)
    }

    internal fun bindAgent(agent: MediationAgent, handler: BiddingHandler) {
        this.agent = agent
        agent.initManager(handler, cpm, networkInfo)
    }

    open fun clear() {
        bidResult = null
    }

    fun reset() {
        clear()
        setErrorDelay("", 0)
    }

    fun log(message: String) {
        manager?.log(message, this, false)
    }

    /**
     * The winner's agent that timed out and loaded late.
     */
    override fun onAgentLoaded(agent: MediationAgent) {
        setErrorDelay("", 0)
        manager?.onAgentStateChanged(this)
    }

    override fun onAgentFailed(agent: MediationAgent) {
        onRequestFailed(agent.error, agent.getErrorCode(), 360_000)
        manager?.onAgentStateChanged(this)
    }
}
