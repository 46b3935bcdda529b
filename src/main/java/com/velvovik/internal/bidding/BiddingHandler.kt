/*
 * Coordinates a bidding round for one ad type on behalf of a MediationController. startRequest
 * creates a BidRequest to collect bids, and the bid callbacks onBidReceived and onBidFailed route
 * back into that request until it reports onRequestFinished. sendWinNotice either loads a ready
 * winner's content or sends the winner a notice with a computed clearing price. Content loads
 * report back through onAgentLoaded or onAgentFailed. The shared state is the current request and
 * contentLoader: a new request starts only while both are idle, and release tears down the request
 * and every unit's agent.
 */
package com.velvovik.internal.bidding

import android.content.Context
import android.util.Log
import ads.bridge.AdType
import com.velvovik.internal.mediation.AgentsManager
import com.velvovik.internal.mediation.AgentLoadListener
import com.velvovik.internal.mediation.ContentLoader
import com.velvovik.internal.mediation.MediationController
import com.velvovik.internal.services.CoreServices
import com.velvovik.mediation.MediationAgent
import com.velvovik.mediation.MediationUnit
import com.velvovik.mediation.bidding.BiddingUnit
import com.velvovik.sdk.base.ThreadDispatcher
import java.util.Comparator

internal class BiddingHandler(
        type: AdType,
        val units: Array<BiddingUnit>,
        val controller: MediationController
) : AgentsManager, AgentLoadListener, Comparator<BiddingUnit> {

    private val biddingType = type
    /**
     * Holds the BidRequest in progress, or null when no round is running. onRequestFinished
     * compares against it by identity, so a detached request's finish is ignored.
     */
    private var request: BidRequest? = null
    private var contentLoader = ContentLoader()

    internal val logTag: String
        get() = "${controller.logTag} Bidding"

    override val bannerSize
        get() = controller.bannerSize

    override val context: Context?
        get() = controller.context

    override val adType
        get() = biddingType

    override fun onAgentStateChanged(unit: MediationUnit) {
        controller.notifyUnitStatus(unit, 1)
    }

    /**
     * Reverses the operands so that units sort by score, highest first.
     */
    override fun compare(o1: BiddingUnit, o2: BiddingUnit): Int {
        return o2.score.compareTo(o1.score)
    }

    /**
     * A task other than the current one, such as one left over from before release, is only logged
     * and does not start the next bid.
     */
    fun onRequestFinished(task: BidRequest) {
        if (task == request) {
            request = null
            controller.requestNextBid()
        } else {
            if (CoreServices.isDebugMode()) {
                Log.println(Log.VERBOSE, "CAS.AI", "$logTag Request Task mismatch")
            }
        }
    }

    fun startRequest(controller: MediationController) {
        if (isReadyToRequest()) {
            // An empty unit array creates no request, and nothing is posted.
            if (units.isEmpty()) {
                if (CoreServices.isDebugMode()) {
                    Log.println(Log.VERBOSE, "CAS.AI", "$logTag Skip empty request")
                }
                return
            }
            if (CoreServices.isDebugMode()) {
                Log.println(Log.VERBOSE, "CAS.AI", "$logTag Begin request")
            }
            // Falls back to the service context when the controller has none.
            request = BidRequest(this, controller.context ?: CoreServices.contextService.context)
        } else {
            // Restore previous Bid
            findBestCachedUnit()?.let { best ->
                controller.updateBidPrice(best.cpm)
            }
        }
        // Posts the current request, whether it was just created or was already in progress. When
        // there is none, nothing runs.
        request?.let {
            ThreadDispatcher.postOnWorker(it)
        }
    }

    /**
     * Reports the unit, then lets the request cancel its flow if that flow was waiting on this
     * unit, so the pass can resume.
     */
    fun onBidReceived(unit: BiddingUnit) {
        onAgentStateChanged(unit)
        request?.checkBidResponse(unit)
    }

    /**
     * With a request in progress, the failure goes through onBidResponse, which updates the price
     * and posts the pass again. With no request, the controller's price is updated and the next
     * bid is requested directly.
     */
    fun onBidFailed(unit: BiddingUnit) {
        controller.notifyUnitStatus(unit, 1)
        request?.onBidResponse(unit)
                ?: controller.apply {
                    updateBidPrice(unit.cpm)
                    requestNextBid()
                }
    }

    /**
     * Finds the unit that owns the loaded agent. If one is found, notice code 102 with its cpm and
     * network is sent to all units, and then the controller updates its state.
     */
    override fun onAgentLoaded(agent: MediationAgent) {
        if (CoreServices.isDebugMode()) {
            Log.println(Log.DEBUG, "CAS.AI", "$logTag [${agent.network}] Winner content loaded")
        }
        contentLoader.cancel()
        agent.loadListener = null
        var notifyUnit: BiddingUnit? = null
        for (unit in units) {
            if (unit.agent == agent) {
                notifyUnit = unit
                break
            }
        }
        notifyUnit?.let { unit ->
            AuctionNotice(this, unit, 102, unit.cpm, unit.network).sendTo(units)
        }
        controller.updateState()
    }

    override fun onAgentFailed(agent: MediationAgent) {
        if (CoreServices.isDebugMode()) {
            Log.println(Log.DEBUG, "CAS.AI",
                    "$logTag [${agent.network}] Winner content failed to load: ${agent.error}")
        }
        contentLoader.cancel()
        var notifyUnit: BiddingUnit? = null
        agent.loadListener = null
        for (unit in units) {
            if (unit.agent == agent) {
                notifyUnit = unit
                break
            }
        }
        if (notifyUnit != null) {
            // Agent status code 4 takes the timeout path, with the unit reattached as the agent's
            // listener. Any other failure records the agent's error and error code on the unit.
            if (agent.statusCode == 4) {
                agent.loadListener = notifyUnit
                notifyUnit.onRequestTimeout()
            } else
                notifyUnit.onRequestFailed(agent.error, agent.getErrorCode(), 360_000)
        }
        // Bidding is finished whether or not an owning unit was found.
        controller.finishBidding()
    }

    /**
     * Reuses the unit's agent or creates one, binds it and makes this handler its load listener,
     * so onAgentLoaded or onAgentFailed ends the load. Any throwable, including one from
     * createAgent, fails the winner and finishes bidding.
     */
    fun loadWinnerContent(winner: BiddingUnit) {
        try {
            val agent = winner.agent ?: winner.createAgent()
            winner.bindAgent(agent, this)
            agent.loadListener = this
            when {
                // Agent wait because already have one load request
                agent.statusCode == 2 -> {
                    log("Wait of Ad content loaded", winner, true)
                }
                agent.isAdCached() -> {
                    log("Ready to present Ad content", winner, true)
                    // An agent that is already cached completes synchronously through
                    // onAgentLoaded.
                    onAgentLoaded(agent)
                }
                else -> {
                    log("Begin load Ad content", winner, true)
                    contentLoader.load(agent)
                }
            }
        } catch (e: Throwable) {
            warning("Load content failed: $e", winner)
            winner.onRequestFailed(e.toString(), 0, 360_000)
            controller.notifyUnitStatus(winner, 1)
            controller.finishBidding()
        }
    }

    override fun log(message: String, unit: MediationUnit, verbose: Boolean) {
        if (CoreServices.isDebugMode()) {
            val tag = "$logTag [${unit.network}] $message"
            Log.println(if (verbose) Log.VERBOSE else Log.DEBUG, "CAS.AI", tag)
        }
    }

    /**
     * Unlike log, warnings are printed even outside debug mode.
     */
    override fun warning(message: String, unit: MediationUnit) {
        val tag = "$logTag [${unit.network}] $message"
        Log.println(Log.WARN, "CAS.AI", tag)
    }

    /**
     * A ready winner gets its content loaded and receives no win notice.
     */
    fun sendWinNotice(winner: BiddingUnit, secondPriceAgent: MediationAgent?) {
        if (winner.isReady) {
            loadWinnerContent(winner)
            return
        }
        var price = 0.0
        var network = ""
        // The clearing price starts 10% of the way from the second agent's cpm to the winner's
        // cpm. For example, 1.0 and 2.0 give 1.1.
        secondPriceAgent?.let { second ->
            network = second.network
            price = second.cpm
            price += (winner.cpm - price) * 0.1
        }
        // Any other unit priced above the current price and below the winner raises the price. The
        // loop ends at the highest such cpm, together with that unit's network, so a unit at 1.5
        // turns 1.1 into 1.5.
        for (unit in units) {
            if (unit != winner && price < unit.cpm && unit.cpm < winner.cpm) {
                price = unit.cpm
                network = unit.network
            }
        }
        // No second price found: fall back to a share of the winner's price
        if (price < 0.0001) {
            // With a winner cpm of 2.0, this gives 1.6.
            price = winner.cpm * 0.8
        }
        log("Send Win notice, clearing price: "
                + CoreServices.formatForPrice.format(price), winner, true)
        AuctionNotice(this, winner, 0, price, network).sendWin(winner)
    }

    /**
     * Loss notice code 103 carries the winning agent's cpm and network and is not addressed to any
     * single unit.
     */
    fun sendLossNotice(winner: MediationAgent) {
        AuctionNotice(this, null, 103, winner.cpm, winner.network).sendTo(units)
    }

    /**
     * Detaching the request makes any run still queued return at once. Each unit's agent is
     * unhooked and disposed before the unit is reset.
     */
    fun release() {
        contentLoader.cancel()
        request?.detachManager()
        request = null
        for (unit in units) {
            unit.agent?.apply {
                this.manager = null
                loadListener = null
                safeDisposeAd()
                unit.agent = null
            }
            unit.reset()
        }
    }

    /**
     * Ready only when no request is in progress and no winner content is loading.
     */
    fun isReadyToRequest(): Boolean {
        return request == null && !contentLoader.isActive
    }

    /**
     * Search for ready Bid unit with highest price.
     */
    fun findBestCachedUnit(): BiddingUnit? {
        var result: BiddingUnit? = null
        for (unit in units) {
            // The <= comparison lets a later unit win a tie in cpm.
            if (unit.isAdCached() && (result == null || result.cpm <= unit.cpm)) {
                result = unit
            }
        }
        return result
    }

    /**
     * Search ready Bid unit with highest price, that allowed to show now.
     */
    fun findShowableUnit(): BiddingUnit? {
        // Read once for the whole scan.
        val networkAvailable = CoreServices.networkState.isNetworkAvailable()
        var result: BiddingUnit? = null
        for (unit in units) {
            // A unit counts only if both the unit and its agent report cached content, and either
            // the network is up or the agent may show without it. A unit rejected for lack of
            // network is logged through its agent.
            if (unit.isAdCached() && (result == null || result.cpm <= unit.cpm)) {
                val agent = unit.agent
                if (agent != null && agent.isAdCached()) {
                    if (networkAvailable || agent.isShowWithoutNetwork()) {
                        result = unit
                    } else {
                        agent.log("Ready but show are not allowed without network connection")
                    }
                }
            }
        }
        return result
    }
}
