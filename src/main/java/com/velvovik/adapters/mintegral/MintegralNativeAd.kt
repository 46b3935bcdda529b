/*
 * Loads a Mintegral bidding native ad and presents it as a view through BannerAgent.
 * onRequestMainThread builds an MBBidNativeHandler for one ad with video support and bids with the
 * token. onAdLoaded then wraps the first campaign and the handler in a MintegralNativeContent on
 * the main thread and asks it for the view. Once built, that content holds the handler instead of
 * bidHandler, and disposeAd passes whichever still exists to destroyMainThread, whose override
 * releases each kind. Impressions are reported as payments, and the agent also acts as the media
 * view listener.
 */
package com.velvovik.adapters.mintegral

import android.view.View
import com.velvovik.mediation.BannerAgent
import com.velvovik.sdk.base.ThreadDispatcher
import com.mbridge.msdk.out.Campaign
import com.mbridge.msdk.out.Frame
import com.mbridge.msdk.out.MBBidNativeHandler
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.NativeListener
import com.mbridge.msdk.out.OnMBMediaViewListener

internal class MintegralNativeAd(
    private val ids: MBridgeIds
) : BannerAgent(ids.unitId),
    NativeListener.NativeAdListener, OnMBMediaViewListener {

    private var bidHandler: MBBidNativeHandler? = null
    private var nativeContent: MintegralNativeContent? = null
    override var view: View? = null

    init {
        setWaitForPayments(true)
    }

    override fun disposeAd() {
        super.disposeAd()
        // The native ad owns the bid handler once built, so destroying it releases that too; a
        // handler no ad took over (a failed or not yet built load) is released by itself.
        destroyMainThread(nativeContent)
        destroyMainThread(bidHandler)
        nativeContent = null
        bidHandler = null
        view = null
    }

    override fun onAdClick(campaign: Campaign) {
        onAdClicked()
    }

    override fun onAdFramesLoaded(list: List<Frame>?) {
        // Empty
    }

    override fun onAdLoadError(errorMsg: String?) {
        val error = mapError(errorMsg)
        onAdFailedToLoad(error.message, error.code)
    }

    override fun onAdLoaded(adList: List<Campaign>?, template: Int) {
        // An empty or missing campaign list ends the load under code 3, the code mapError pairs
        // with No Fill.
        if (adList.isNullOrEmpty()) {
            onAdFailedToLoad(3)
            return
        }

        // Building the content and its view is posted to the main thread after the given delay
        // rather than done inside the SDK callback.
        ThreadDispatcher.postDelayedOnMain(10) {
            // Only the first campaign is used, matching ad_num 1 in the request.
            val ad = MintegralNativeContent(adList[0], bidHandler, this)
            bidHandler = null

            view = ad.createNativeView(this, getSize())
            // The content is kept for disposal only when it produced a view.
            if (view != null) {
                nativeContent = ad
            }
        }
    }

    override fun onDestroyMainThread(target: Any) {
        super.onDestroyMainThread(target)

        if (target is MintegralNativeContent) {
            // The content tears down its own handler and views; a bare handler is released and its
            // listener cleared.
            target.destroy()
        } else if (target is MBBidNativeHandler) {
            target.bidRelease()
            target.setAdListener(null)
        }
    }

    override fun onEnterFullscreen() {
        // Empty
    }

    override fun onExitFullscreen() {
        // Empty
    }

    override fun onFinishRedirection(campaign: Campaign?, url: String?) {
        // Empty
    }

    override fun onLoggingImpression(flag: Int) {
        // Each logged impression is reported to the agent as a paid impression.
        onAdRevenuePaid()
    }

    override fun onRedirectionFailed(campaign: Campaign?, url: String?) {
        // Empty
    }

    override fun onRequestMainThread() {
        val properties = MBBidNativeHandler.getNativeProperties(ids.placementId, ids.unitId)
        properties["ad_num"] = 1
        // One ad with video allowed is requested; onAdLoaded relies on the first entry of the
        // returned list.
        properties["videoSupport"] = true

        // A handler of an earlier request that timed out is released before it is replaced.
        bidHandler?.bidRelease()
        // The handler gets the application context rather than the agent's context.
        val handler = MBBidNativeHandler(properties, getContext().applicationContext)
        bidHandler = handler

        // The listener is set before bidLoad so the load callbacks reach this agent.
        handler.setAdListener(this)
        handler.bidLoad(ids.bidToken)
    }

    override fun onStartRedirection(campaign: Campaign?, url: String?) {
        // Empty
    }

    override fun onVideoAdClicked(campaign: Campaign?) {
        // Empty
    }

    override fun onVideoStart() {
        // Empty
    }

    override fun requestAd() {
        requestMainThread()
    }
}
