/*
 * Loads and shows a Mintegral bidding interstitial for the MediationAgent. requestAd moves to the
 * main thread, where onRequestMainThread creates the bid handler, makes this object its listener
 * and loads from the bid token. Success is reported by onResourceLoadSuccess, while
 * onResourceLoadFail maps its message through mapError. Loading, showing, isAdCached and disposeAd
 * all share the handler field. The ad counts as cached only while a handler exists, and disposeAd
 * detaches the listener before dropping the handler.
 */
package com.velvovik.adapters.mintegral

import android.app.Activity
import com.velvovik.mediation.MediationAgent
import com.mbridge.msdk.newinterstitial.out.MBBidNewInterstitialHandler
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo

internal class MintegralInterstitialAd(
    private val ids: MBridgeIds
) : MediationAgent(ids.unitId), NewInterstitialListener {

    private var interstitialHandler: MBBidNewInterstitialHandler? = null

    override fun disposeAd() {
        super.disposeAd()

        interstitialHandler?.setInterstitialVideoListener(null)
        interstitialHandler = null
    }

    override fun isAdCached(): Boolean {
        // Besides the base state a handler must exist, so after disposeAd this returns false.
        return super.isAdCached() && interstitialHandler != null
    }

    override fun onAdClicked(ids: MBridgeIds?) {
        onAdClicked()
    }

    override fun onAdClose(ids: MBridgeIds?, info: RewardInfo?) {
        onAdClosed()
    }

    override fun onAdCloseWithNIReward(ids: MBridgeIds?, info: RewardInfo?) {
        // Empty
    }

    override fun onAdShow(ids: MBridgeIds?) {
        onAdShown()
    }

    override fun onEndcardShow(ids: MBridgeIds?) {
        // Empty
    }

    override fun onLoadCampaignSuccess(ids: MBridgeIds?) {
        // Empty
    }

    override fun onRequestMainThread() {
        val handler = MBBidNewInterstitialHandler(
            getContext(),
            ids.placementId,
            ids.unitId
        )
        interstitialHandler = handler
        handler.setInterstitialVideoListener(this)
        // Muting follows the ad settings as they are when the request is made.
        if (adSettings.isMuted) {
            handler.playVideoMute(1)
        }
        handler.loadFromBid(ids.bidToken)
    }

    override fun onResourceLoadFail(ids: MBridgeIds?, errorMsg: String?) {
        val error = mapError(errorMsg)
        onAdFailedToLoad(error.message, error.code)
    }

    /**
     * The resource load, not onLoadCampaignSuccess, reports success, with the handler's request id
     * as creative identifier.
     */
    override fun onResourceLoadSuccess(ids: MBridgeIds?) {
        val handler = interstitialHandler
        creativeIdentifier = handler?.requestId
        onAdLoaded()
    }

    override fun onShowFail(ids: MBridgeIds?, errorMsg: String?) {
        // A missing message still fails the show, with the text Internal.
        showFailed(errorMsg ?: "Internal")
    }

    override fun onVideoComplete(ids: MBridgeIds?) {
        // Empty
    }

    override fun requestAd() {
        requestMainThread()
    }

    override fun showAd(activity: Activity) {
        interstitialHandler.let {
            // Only a handler whose bid is ready is shown; without one, the agent is told the ad is
            // not ready and the SDK is not called.
            if (it?.isBidReady == true) {
                it.showFromBid()
            } else {
                onAdNotReadyToShow()
            }
        }
    }
}
