/*
 * Loads a Mintegral bidding banner and reports its events to the BannerAgent. requestAd moves to
 * the main thread, where onRequestMainThread builds an MBBannerView, listens to it and loads from
 * the bid token. The SDK then calls back success or failure, clicks and impressions. The view
 * field holds the banner until disposeAd passes it to destroyMainThread, whose override releases
 * it. A full-screen page opened from the banner pauses the agent's refresh timer until it closes.
 */
package com.velvovik.adapters.mintegral

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.velvovik.mediation.BannerAgent
import com.mbridge.msdk.out.BannerAdListener
import com.mbridge.msdk.out.BannerSize
import com.mbridge.msdk.out.MBBannerView
import com.mbridge.msdk.out.MBridgeIds

internal class MintegralBannerAd(
    private val ids: MBridgeIds,
    private val mbSize: BannerSize
) : BannerAgent(ids.unitId), BannerAdListener {

    override var view: MBBannerView? = null

    init {
        setWaitForPayments(true)
    }

    override fun closeFullScreen(ids: MBridgeIds?) {
        // Resumes the refresh timer that showFullScreen paused.
        setRefreshTimerPause(false)
    }

    override fun disposeAd() {
        // Base disposal runs first; the view is then released on the main thread, and the field is
        // cleared so nothing here reaches it again.
        super.disposeAd()
        destroyMainThread(view)
        view = null
    }

    override fun onClick(ids: MBridgeIds?) {
        onAdClicked()
    }

    override fun onCloseBanner(ids: MBridgeIds?) {
        // Empty
    }

    override fun onDestroyMainThread(target: Any) {
        super.onDestroyMainThread(target)

        if (target is MBBannerView) {
            target.release()
        }
    }

    override fun onLeaveApp(ids: MBridgeIds?) {
        // Empty
    }

    override fun onLoadFailed(ids: MBridgeIds?, errorMsg: String?) {
        val error = mapError(errorMsg)
        onAdFailedToLoad(error.message, error.code)
    }

    override fun onLoadSuccessed(ids: MBridgeIds?) {
        // The request id of the loaded view becomes the creative identifier before the agent hears
        // of the load.
        creativeIdentifier = view?.requestId
        onAdLoaded()
    }

    override fun onLogImpression(ids: MBridgeIds?) {
        onAdRevenuePaid()
    }

    override fun onRequestMainThread() {
        val context = getContext()
        val bannerView = MBBannerView(context)
        bannerView.visibility = View.GONE
        bannerView.init(mbSize, ids.placementId, ids.unitId)
        bannerView.setRefreshTime(0)
        bannerView.setAllowShowCloseBtn(false)
        bannerView.setBannerAdListener(this)

        // The banner size is multiplied by the screen density, so a 320 by 50 size at density 2.0
        // gives layout params of 640 by 100 pixels.
        val pixel = context.resources.displayMetrics.density
        bannerView.layoutParams = ViewGroup.LayoutParams(
            (mbSize.width * pixel).toInt(),
            (mbSize.height * pixel).toInt()
        )
        // The view is stored before loading so onLoadSuccessed can read its request id.
        view = bannerView

        // The listener is set before loadFromBid so every load callback reaches this agent.
        bannerView.loadFromBid(ids.bidToken)
    }

    override fun requestAd() {
        requestMainThread()
    }

    override fun showFullScreen(ids: MBridgeIds?) {
        setRefreshTimerPause(true)
    }
}
