package com.velvovik.mediation.bidding

import android.content.Context

/**
 * A bid request: the context and the price a bid must beat.
 */
class BidRequestData(val context: Context, private val priceFloor: Double) {
    fun getPriceFloor(): Double = priceFloor
}
