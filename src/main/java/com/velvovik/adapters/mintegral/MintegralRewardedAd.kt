/*
 * Loads and shows a Mintegral bidding rewarded video for the MediationAgent. onRequestMainThread
 * creates the bid handler on the main thread, listens to it and loads from the bid token.
 * onVideoLoadSuccess reports the load, onVideoLoadFail maps its message through mapError, and
 * showAd plays only a ready bid. The handler field decides whether the ad counts as cached and is
 * detached and dropped in disposeAd. On close, onAdCompleted is called only for a completed view.
 */
package com.velvovik.adapters.mintegral

import android.app.Activity
import com.velvovik.mediation.MediationAgent
import com.mbridge.msdk.out.MBBidRewardVideoHandler
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo
import com.mbridge.msdk.out.RewardVideoListener

internal class MintegralRewardedAd(
    private val ids: MBridgeIds
) : MediationAgent(ids.unitId), RewardVideoListener {

    private var rewardVideoHandler: MBBidRewardVideoHandler? = null

    init {
        // Set once in init, so it is in place before the first request.
        setShowWithoutNetwork(false)
    }

    override fun disposeAd() {
        super.disposeAd()

        rewardVideoHandler?.setRewardVideoListener(null)
        rewardVideoHandler = null
    }

    override fun isAdCached(): Boolean {
        return super.isAdCached() && rewardVideoHandler != null
    }

    override fun onAdClose(ids: MBridgeIds?, reward: RewardInfo) {
        // onAdCompleted comes before onAdClosed and only when the reward info reports a complete
        // view; otherwise the ad just closes.
        if (reward.isCompleteView) {
            onAdCompleted()
        }
        onAdClosed()
    }

    override fun onAdShow(ids: MBridgeIds?) {
        onAdShown()
    }

    override fun onEndcardShow(ids: MBridgeIds?) {
        // Empty
    }

    override fun onLoadSuccess(ids: MBridgeIds?) {
        // Empty
    }

    override fun onRequestMainThread() {
        val handler = MBBidRewardVideoHandler(
            getContext(),
            ids.placementId,
            ids.unitId
        )
        rewardVideoHandler = handler
        handler.setRewardVideoListener(this)
        if (adSettings.isMuted) {
            handler.playVideoMute(1)
        }
        handler.loadFromBid(ids.bidToken)
    }

    override fun onShowFail(ids: MBridgeIds?, errorMsg: String?) {
        showFailed(errorMsg ?: "Internal")
    }

    override fun onVideoAdClicked(ids: MBridgeIds?) {
        onAdClicked()
    }

    override fun onVideoComplete(ids: MBridgeIds?) {
        // Empty
    }

    override fun onVideoLoadFail(ids: MBridgeIds?, errorMsg: String?) {
        val error = mapError(errorMsg)
        onAdFailedToLoad(error.message, error.code)
    }

    override fun onVideoLoadSuccess(ids: MBridgeIds?) {
        // Success is taken from the video callback, not onLoadSuccess, with the handler's request
        // id as creative identifier.
        val handler = rewardVideoHandler
        creativeIdentifier = handler?.requestId
        onAdLoaded()
    }

    override fun requestAd() {
        requestMainThread()
    }

    override fun showAd(activity: Activity) {
        rewardVideoHandler.let {
            // Only a handler whose bid is ready is shown; otherwise the agent is told the ad is
            // not ready.
            if (it?.isBidReady == true) {
                it.showFromBid()
            } else {
                onAdNotReadyToShow()
            }
        }
    }
}
