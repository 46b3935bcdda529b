/*
 * Runs one Mintegral header bid and turns the SDK's answer into a mediation BidResult, then builds
 * the agent that loads the won ad and reports the win or loss back to Mintegral. startBid resets
 * the shared token and sends either a banner or a plain bid request. The SDK callbacks are moved
 * to a worker thread, where deliverBidResult checks the price and token. The shared MBridgeIds
 * object carries the winning token into the agent that createAgent returns. awaitingNotice lets a
 * win notice go out at most once per startBid, and clear drops the stored response.
 */
package com.velvovik.adapters.mintegral

import android.content.Context
import com.velvovik.mediation.MediationAgent
import com.velvovik.mediation.NetworkInfo
import com.velvovik.mediation.bidding.BidNotice
import com.velvovik.mediation.bidding.BidRequestData
import com.velvovik.mediation.bidding.BidResult
import com.velvovik.mediation.bidding.BiddingUnit
import com.velvovik.sdk.base.ThreadDispatcher
import com.mbridge.msdk.mbbid.out.BannerBidRequestParams
import com.mbridge.msdk.mbbid.out.BidListennning
import com.mbridge.msdk.mbbid.out.BidLossCode
import com.mbridge.msdk.mbbid.out.BidManager
import com.mbridge.msdk.mbbid.out.BidResponsed
import com.mbridge.msdk.out.BannerSize
import com.mbridge.msdk.out.MBridgeIds
import org.json.JSONObject

class MintegralBidAd(
    adType: Int,
    data: NetworkInfo,
    private val bidIds: MBridgeIds,
    private val bannerSize: BannerSize?
) : BiddingUnit(adType, data, bidIds.unitId), BidListennning {

    private var context: Context? = null
    private var bidResponse: BidResponsed? = null
    private var awaitingNotice = false

    override fun startBid(request: BidRequestData) {
        // Clears the token from any earlier bid, so a failed bid never leaves a stale token in the
        // shared ids for an agent to load.
        bidIds.bidToken = ""
        awaitingNotice = true
        context = request.context.applicationContext
        // A floor is sent only when positive: a floor of 0.0 sends null, while 1.5 sends "1.5".
        val auctionFloor =
            if (request.getPriceFloor() > 0.0) request.getPriceFloor().toString() else null
        // A known banner size selects banner request params that carry width and height; otherwise
        // the plain three-argument request is used.
        val bidManager = if (bannerSize != null) {
            BidManager(
                BannerBidRequestParams(
                    bidIds.placementId, bidIds.unitId, auctionFloor,
                    bannerSize.width, bannerSize.height
                )
            )
        } else {
            BidManager(bidIds.placementId, bidIds.unitId, auctionFloor)
        }
        // The listener is attached before bid() so that onSuccessed or onFailed reach this object.
        bidManager.setBidListener(this)
        bidManager.bid()
    }

    /**
     * A null bid fails through onAdFailed with the mapped error. An unparsable price or a null
     * token sends a loss notice and fails the request. Only a bid that passes both checks stores
     * its token, sets the result and keeps the response for later notices.
     */
    private fun deliverBidResult(bid: BidResponsed?, error: String?) {
        if (bid == null) {
            onAdFailed(mapError(error))
            return
        }
        val price = bid.price
        // For example, "0.35" gives 0.35, while "" or "n/a" gives null and takes the failure
        // branch.
        val priceDouble = price.toDoubleOrNull()
        if (priceDouble == null) {
            bid.sendLossNotice(context, BidLossCode.bidPriceNotHighest())
            onRequestFailed("Price is empty or not Double: " + bid.price)
            return
        }
        val token = bid.bidToken
        if (token == null) {
            bid.sendLossNotice(context, BidLossCode.bidPriceNotHighest())
            onRequestFailed("AdMarkup is empty with price: " + priceDouble)
            return
        }

        // Written into the shared ids so that agents from createAgent load exactly this bid.
        bidIds.bidToken = token

        val bidResult = BidResult(
            id = bid.bidId,
            currency = bid.cur,
            price = priceDouble,
            token = token
        )

        setBidResult(bidResult)
        // Kept for the win and loss notices and for isAdCached.
        bidResponse = bid

        notifyBidReady()
        onRequestSuccess()
    }

    override fun onSuccessed(bid: BidResponsed?) {
        // A null bid in a success callback takes the same failure path, with this message.
        postBidResult(bid, "Loaded empty bid")
    }

    override fun onFailed(error: String?) {
        postBidResult(null, error)
    }

    private fun postBidResult(bid: BidResponsed?, error: String?) {
        // Both callbacks post here, so deliverBidResult runs on a worker thread rather than the
        // SDK's callback thread.
        ThreadDispatcher.postOnWorker {
            deliverBidResult(bid, error)
        }
    }

    override fun createAgent(): MediationAgent {
        // Type 1 gives a banner agent when a size is known and a native agent otherwise. Type 2
        // gives an interstitial agent and type 4 a rewarded agent, and any other type throws.
        return when (getAdType()) {
            1 -> {
                if (bannerSize != null) MintegralBannerAd(bidIds, bannerSize)
                else MintegralNativeAd(bidIds)
            }
            2 -> MintegralInterstitialAd(bidIds)
            4 -> MintegralRewardedAd(bidIds)
            else -> throw NotImplementedError()
        }
    }

    override fun onBidNotice(notice: BidNotice) {
        if (notice.isWin()) {
            var result: JSONObject? = null
            // A repeated win notice gets a warning result instead of a second sendWinNotice.
            if (!awaitingNotice) {
                result = JSONObject().put("warning", "Notice already send")
            } else {
                awaitingNotice = false

                val bid = bidResponse
                if (bid != null) {
                    bid.sendWinNotice(context)
                } else {
                    result = JSONObject().put("error", "Bid is null")
                }
            }
            // The result stays null when the win notice was sent.
            return notice.setResult(result)
        } else if (isWaitingForResult()) {
            awaitingNotice = false
            // Reason 2 is reported as a timeout loss
            val loss = if (notice.getReason() == 2) {
                BidLossCode.bidTimeOut()
            } else {
                BidLossCode.bidPriceNotHighest()
            }
            bidResponse?.sendLossNotice(context, loss)
            clear()
        }
    }

    override fun isAdCached(): Boolean {
        // Also needs the stored bid response, which clear removes.
        return super.isAdCached() && bidResponse != null
    }

    override fun clear() {
        super.clear()
        bidResponse = null
    }
}
