package com.velvovik.mediation.bidding

/**
 * A network's answer to a bid request: its price (cpm) and the token that loads the ad.
 */
class BidResult(val id: String, val currency: String, val price: Double, val token: String)
