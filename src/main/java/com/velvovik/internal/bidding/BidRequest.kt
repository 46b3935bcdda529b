/*
 * Runs one pass of a bidding round for a BiddingHandler. Units are walked in descending score
 * order, and the pass stops at the first unit that must wait, either for a bid or for its network
 * to initialize. Each pause resumes when run is posted again on the worker thread by
 * onBidResponse, checkBidResponse or onMediationInitialized, so run is entered many times per
 * round. Debug lines collect in logRequest and are printed whenever the pass pauses or ends. When
 * every unit is walked without a pause, the handler is told through onRequestFinished.
 */
package com.velvovik.internal.bidding

import android.content.Context
import android.util.Log
import com.velvovik.internal.DelayPolicy
import com.velvovik.internal.PropertyRef
import com.velvovik.internal.services.CoreServices
import com.velvovik.mediation.MediationInitListener
import com.velvovik.mediation.MediationNetworkAdapter
import com.velvovik.mediation.bidding.BiddingUnit
import com.velvovik.sdk.base.ThreadDispatcher
import java.lang.ref.WeakReference

internal class BidRequest(manager: BiddingHandler, context: Context) : Runnable, MediationInitListener {

    /**
     * The handler is held through a WeakReference inside PropertyRef. Once detachManager sets it
     * to null, run returns at once and the callbacks skip their handler calls.
     */
    private var manager by PropertyRef(WeakReference(manager))
    private val flow = BidFlow(context, manager.bannerSize)
    private val logRequest = StringBuilder()
    /**
     * The handler also serves as the Comparator and orders units by score, highest first, so
     * scores 5, 9, 3 are walked as 9, 5, 3.
     */
    private val units = manager.units.sortedArrayWith(manager)

    private fun logUnitStatus(unit: BiddingUnit, status: String) {
        if (CoreServices.isDebugMode()) {
            logRequest.append(" - ").append(unit.networkInfo.identifier)
                .append("\t: ").append(status).append('\n')
        }
    }

    /**
     * Clears the buffer after printing, so the next pause or finish logs only its own lines.
     */
    private fun flushLog(manager: BiddingHandler) {
        if (CoreServices.isDebugMode()) {
            Log.println(Log.VERBOSE, "CAS.AI", manager.logTag + " " + logRequest.toString())
            logRequest.clear()
        }
    }

    fun detachManager() {
        manager = null
    }

    /**
     * Raises the controller's bid price to this unit's cpm and posts run again. The flow is
     * cancelled only if it was waiting on this unit. The posted run gets past its isActive check
     * only once the flow is no longer active.
     */
    fun onBidResponse(unit: BiddingUnit) {
        manager?.controller?.updateBidPrice(unit.cpm)
        ThreadDispatcher.postOnWorker(this)
        if (flow.isWaitingFor(unit)) {
            flow.cancel()
        } else {
            manager?.log("Bid response is not actual", unit, true)
        }
    }

    /**
     * Works like onBidResponse, except that it leaves the controller's bid price unchanged.
     */
    fun checkBidResponse(unit: BiddingUnit) {
        ThreadDispatcher.postOnWorker(this)
        if (flow.isWaitingFor(unit)) {
            flow.cancel()
        } else {
            manager?.log("Bid response is not actual", unit, true)
        }
    }

    override fun onMediationInitialized(adapter: MediationNetworkAdapter) {
        ThreadDispatcher.postOnWorker(this)
    }

    override fun run() {
        val manager = manager ?: return
        // A postponed pass is dropped here and resumes only when run is posted again.
        if (CoreServices.shouldPostpone(this)) {
            if (CoreServices.isDebugMode()) {
                Log.println(Log.VERBOSE, "CAS.AI", "${manager.logTag} Flow was postponed.")
            }
            return
        }
        if (flow.isActive) {
            if (CoreServices.isDebugMode()) {
                Log.println(Log.VERBOSE, "CAS.AI", "${manager.logTag} Flow is already running")
            }
            return
        }
        if (CoreServices.isDebugMode()) {
            logRequest.append("Flow state").append('\n')
        }
        for (unit in units) {
            when {
                // A unit with status code 2 halts the whole pass, so lower-scored units stay
                // untouched until run is posted again.
                unit.statusCode == 2 -> {
                    logUnitStatus(unit, "[PAUSED] Wait of bid response")
                    flushLog(manager)
                    return
                }
                !unit.isRequestAllowed -> {
                    logUnitStatus(unit, "Delay has not yet passed")
                }
                // A cached bid is not requested again, but its cpm still feeds the controller's
                // bid price before the loop moves to the next unit.
                unit.isAdCached() -> {
                    logUnitStatus(unit, "Bid already received")
                    this.manager?.controller?.updateBidPrice(unit.cpm)
                }
                else -> {
                    val adapter = CoreServices.getMediation().findAdapter(unit.network)
                    // A unit whose network has no adapter is skipped, and its status is not
                    // reported.
                    if (adapter != null) {
                        try {
                            if (adapter.isInitialized()) {
                                logUnitStatus(unit, "[PAUSED] Begin call bid")
                                flushLog(manager)
                                // The unit is bound to the handler before the bid so the response
                                // can be routed back. The return leaves the pass paused, and the
                                // finally block still runs.
                                unit.manager = manager
                                flow.requestBid(unit, manager.controller.getBidPrice())
                                return
                            } else if (adapter.state == 2 || adapter.state == 1) {
                                logUnitStatus(unit, "[PAUSED] Wait of initialize network")
                                flushLog(manager)

                                unit.error = "Initialize"
                                unit.statusCode = 1

                                // Wait initialize network
                                adapter.initialize(this)
                                return
                            } else {
                                logUnitStatus(unit, "Initialization error: ${adapter.errorMessage}")
                                unit.error = adapter.errorMessage
                                    ?: DelayPolicy.describeState(adapter.state)
                            }
                        } catch (e: Throwable) {
                            // An exception from any adapter call fails only this unit, and the
                            // loop goes on to the next one.
                            unit.onRequestFailed(e.toString(), 0, 360_000)
                        } finally {
                            // Report the unit to the controller on every path
                            manager.onAgentStateChanged(unit)
                        }
                    }
                }
            }
        }
        // Reached only when no unit paused the pass.
        flushLog(manager)
        manager.onRequestFinished(this)
    }
}
