package com.velvovik.internal.bidding

import ads.bridge.AdSize
import android.content.Context
import com.velvovik.mediation.bidding.BidRequestData
import com.velvovik.mediation.bidding.BiddingUnit
import com.velvovik.sdk.base.HandlerTask
import com.velvovik.sdk.base.ThreadDispatcher
import config.AdsConfig

/**
 * Asks one unit at a time for a bid, and times the bid out after the settings' timeout.
 */
internal class BidFlow(private val context: Context, @Suppress("UNUSED_PARAMETER") adSize: AdSize?) {

    private var unit: BiddingUnit? = null
    private var timeout: HandlerTask? = null

    val isActive: Boolean
        get() = unit != null

    /**
     * True while the flow waits for this unit's bid.
     */
    fun isWaitingFor(unit: BiddingUnit) = this.unit === unit

    fun requestBid(unit: BiddingUnit, floor: Double) {
        cancel()
        this.unit = unit
        timeout = ThreadDispatcher.postDelayedOnWorker(AdsConfig.settings.timeoutSeconds * 1000) {
            if (this.unit === unit) {
                unit.onRequestTimeout()
                (unit.manager as? BiddingHandler)?.onBidFailed(unit)
            }
        }
        unit.requestBid(BidRequestData(context, floor))
    }

    fun cancel() {
        timeout?.cancel()
        timeout = null
        unit = null
    }
}
