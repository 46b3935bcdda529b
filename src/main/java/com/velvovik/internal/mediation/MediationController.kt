package com.velvovik.internal.mediation

import ads.bridge.AdEventListener
import ads.bridge.AdPlacement
import ads.bridge.AdSize
import ads.bridge.AdType
import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.velvovik.internal.bidding.BiddingHandler
import com.velvovik.internal.content.BaseContentWrapper
import com.velvovik.internal.services.CoreServices
import com.velvovik.mediation.BannerAgent
import com.velvovik.mediation.MediationAgent
import com.velvovik.mediation.MediationUnit
import com.velvovik.sdk.base.HandlerTask
import com.velvovik.sdk.base.ThreadDispatcher
import com.velvovik.sdk.nativead.CASNativeView

/**
 * Mediation of one ad type: an auction among the bidding placements, then a waterfall of the
 * others by descending cpm, whose floor is the best bid. The ad shown is the one that pays most.
 */
internal class MediationController(
    private val type: AdType,
    placements: List<AdPlacement>,
    val bannerSize: AdSize?
) {

    val logTag = "[$type]"

    val context: Context?
        get() = CoreServices.activityTracker.contextOrNull

    private val waterfallPlacements: List<AdPlacement>
    private var waterfall: Waterfall
    private val bidding: BiddingHandler
    private var bidPrice = 0.0
    private var content: BaseContentWrapper? = null
    private var banner: BannerAgent? = null
    private var retry: HandlerTask? = null

    init {
        val own = placements.filter { it.type == type }
        own.forEach { CoreServices.getMediation().findAdapter(it.network)?.prepareSettings(DefaultNetworkInfo(it.network, it.id)) }
        waterfallPlacements = own.filter { !it.bidding }.sortedByDescending { it.cpm }
        waterfall = createWaterfall()
        val bidUnits = own.filter { it.bidding }.mapNotNull {
            CoreServices.getMediation().findAdapter(it.network)
                ?.initBidding(type.toBitmask(), DefaultNetworkInfo(it.network, it.id), bannerSize ?: AdSize.BANNER)
        }
        bidding = BiddingHandler(type, bidUnits.toTypedArray(), this)
    }

    /**
     * A placement's priority is its rank from the lowest cpm: the first pass asks the top
     * placement alone, and each later pass, one priority lower, one placement more.
     */
    private fun createWaterfall(): Waterfall {
        val passes = maxOf(0, waterfallPlacements.size - 1)
        val units = waterfallPlacements.mapIndexed<AdPlacement, MediationUnit> { index, it ->
            AgentUnit(DefaultNetworkInfo(it.network, it.id, passes - index), it.cpm)
        }
        return Waterfall(type, units.toTypedArray(), passes, this)
    }

    /**
     * Starts the auction, or the waterfall when no placement bids.
     */
    fun load() {
        if (bidding.units.isNotEmpty()) bidding.startRequest(this) else waterfall.start(this)
    }

    fun isReady() = findAgent() != null

    private fun findAgent(): MediationAgent? =
        listOfNotNull(waterfall.findCachedAgent(), bidding.findShowableUnit()?.agent).maxByOrNull { it.cpm }

    fun show(activity: Activity, listener: AdEventListener) {
        val agent = findAgent()
        if (agent == null) {
            listener.onError("Ad not ready")
            return
        }
        // Agents hold their content listener weakly: this keeps it for the showing.
        val wrapper = BaseContentWrapper(listener) { onContentFinished(it) }
        content = wrapper
        agent.contentListener = wrapper
        listener.onLoaded(agent)
        agent.showAd(activity)
    }

    private fun onContentFinished(agent: MediationAgent) {
        content = null
        agent.contentListener = null
        ThreadDispatcher.postOnWorker {
            agent.safeDisposeAd()
            if (bidding.units.any { it.agent === agent }) {
                bidding.release()
                bidPrice = 0.0
            } else {
                // The shown ad ends the waterfall: the next load begins at the top placement.
                waterfall.release()
                waterfall = createWaterfall()
            }
            load()
        }
    }

    /**
     * Places the loaded banner at the bottom of the container.
     */
    fun showBanner(container: ViewGroup): Boolean {
        val agent = findAgent() as? BannerAgent ?: return false
        val view = agent.view ?: return false
        hideBanner()
        (view.parent as? ViewGroup)?.removeView(view)
        view.visibility = View.VISIBLE
        val params = FrameLayout.LayoutParams(agent.createLayoutParams())
        params.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        container.addView(view, params)
        agent.resume()
        banner = agent
        return true
    }

    fun getNativeView() = (findAgent() as? BannerAgent)?.view as? CASNativeView

    fun hideBanner() {
        val agent = banner ?: return
        banner = null
        agent.pause()
        agent.view?.let { (it.parent as? ViewGroup)?.removeView(it) }
    }

    /**
     * The auction round ended: the best bid wins unless a waterfall ad pays more, then the
     * waterfall runs above the best bid.
     */
    fun requestNextBid() {
        val best = bidding.findBestCachedUnit()
        val rival = waterfall.findCachedAgent()
        if (best != null) {
            if (rival != null && rival.cpm >= best.cpm) bidding.sendLossNotice(rival)
            else bidding.sendWinNotice(best, rival)
        }
        waterfall.start(this)
    }

    /**
     * The winner's ad failed to load: the waterfall runs again without its floor.
     */
    fun finishBidding() {
        bidPrice = 0.0
        waterfall.start(this)
    }

    fun updateState() {
        if (isReady()) notifyReady()
    }

    fun getBidPrice() = bidPrice

    fun updateBidPrice(price: Double) {
        if (price > bidPrice) bidPrice = price
    }

    fun notifyUnitStatus(unit: MediationUnit, source: Int) {
        log("${if (source == 1) "Bidding" else "Waterfall"} [${unit.network}] ${unit.status} ${unit.error}")
    }

    fun notifyReady() = log("Ready")

    /**
     * No placement filled: the type is asked again once the first error back-off of its units
     * has passed.
     */
    fun notifyFailed() {
        log("No fill")
        val now = System.currentTimeMillis()
        val retryAt = (waterfall.units.asList() + bidding.units)
            .filter { it.statusCode == 3 && it.lastRequestTime >= now }.minOfOrNull { it.lastRequestTime }
        if (retryAt == null || isReady()) return
        retry?.cancel()
        retry = ThreadDispatcher.postDelayedOnWorker((retryAt - now).toInt() + 1) { load() }
    }

    fun onSkipped() = log("Unit skipped")

    fun onCpmUpdated(cpm: Double) = log("Cpm $cpm")

    private fun log(message: String) {
        if (CoreServices.isLogEnabled()) Log.println(Log.DEBUG, "CAS.AI", "$logTag $message")
    }
}
