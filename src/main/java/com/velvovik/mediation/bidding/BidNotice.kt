package com.velvovik.mediation.bidding

import android.util.Log
import org.json.JSONObject

/**
 * The auction's outcome for one bid: a win (reason 0) or a loss (102 another bid's ad loaded,
 * 103 a waterfall ad pays more), with the clearing price and the network that set it.
 */
class BidNotice(private val reason: Int, val price: Double, val network: String) {

    fun isWin() = reason == 0

    fun getReason() = reason

    /**
     * The network's reply to the notice; a warning or an error is logged.
     */
    fun setResult(result: JSONObject?) {
        if (result != null) Log.w("CAS.AI", "Bid notice $reason: $result")
    }
}
