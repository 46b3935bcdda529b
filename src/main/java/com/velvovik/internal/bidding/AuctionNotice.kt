package com.velvovik.internal.bidding

import com.velvovik.mediation.bidding.BidNotice
import com.velvovik.mediation.bidding.BiddingUnit

/**
 * The auction's outcome sent to the bidders: code 0 the win, 102 and 103 losses, with the
 * clearing price and the network that set it.
 */
internal class AuctionNotice(
    private val handler: BiddingHandler,
    private val unit: BiddingUnit?,
    private val code: Int,
    private val price: Double,
    private val network: String
) {

    /**
     * Sends the notice to every unit but this notice's own unit.
     */
    fun sendTo(units: Array<BiddingUnit>) {
        for (other in units) {
            if (other !== unit) other.onBidNotice(BidNotice(code, price, network))
        }
    }

    /**
     * Tells the winner, then loads its ad.
     */
    fun sendWin(winner: BiddingUnit) {
        winner.onBidNotice(BidNotice(code, price, network))
        handler.loadWinnerContent(winner)
    }
}
