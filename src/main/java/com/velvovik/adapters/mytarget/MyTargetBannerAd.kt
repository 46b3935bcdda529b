/*
 * Shows a myTarget banner for one slot, building a fresh view on the main thread for each request.
 * When the bid unit holds a bid, the view loads from it; otherwise a plain load is sent with age
 * and gender targeting. The SDK listener callbacks are forwarded to the agent's lifecycle methods.
 * disposeAd destroys the view on the main thread, and resume tells the bid unit that its bid was
 * used.
 */
package com.velvovik.adapters.mytarget

import com.velvovik.mediation.BannerAgent
import com.my.target.ads.MyTargetView
import settings.SdkSettings

class MyTargetBannerAd(
    private val slotId: Int,
    private val bidUnit: MyTargetBidUnit?
) : BannerAgent(slotId.toString()),
    MyTargetView.MyTargetViewListener {

    private var adView: MyTargetView? = null

    override val view: MyTargetView?
        get() = adView

    fun setAdView(view: MyTargetView?) {
        adView = view
    }

    override fun requestAd() {
        requestMainThread()
    }

    override fun onRequestMainThread() {
        val context = contextService.context
        // The previous view is destroyed before it is replaced; a failure is only logged, so the
        // new request still goes ahead.
        try {
            view?.destroy()
        } catch (t: Throwable) {
            warning("Destroy view: $t")
        }
        // Size id 1 gives 728x90 and id 2 gives 300x250; any other id gives 320x50.
        val size = when (getSizeId()) {
            1 -> MyTargetView.AdSize.ADSIZE_728x90
            2 -> MyTargetView.AdSize.ADSIZE_300x250
            else -> MyTargetView.AdSize.ADSIZE_320x50
        }
        val view = MyTargetView(context)

        view.setSlotId(slotId)
        view.setAdSize(size)
        // Automatic refresh is turned off.
        view.setRefreshAd(false)
        view.setListener(this)
        view.layoutParams = createLayoutParams()
        setAdView(view)
        // Loading from a bid returns early, so targeting params apply only to the plain load.
        if (bidUnit != null) {
            val bid = bidUnit.getBid()
            if (bid != null) {
                view.loadFromBid(bid)
                return
            }
        }
        val params = view.customParams
        val targeting = SdkSettings.targeting
        params.setAge(targeting.getAge())
        // Gender values 1 and 2 pass through unchanged, and any other value becomes -1.
        params.setGender(
            when (targeting.getGender()) {
                1 -> 1
                2 -> 2
                else -> -1
            }
        )
        view.load()
    }

    override fun onLoad(adView: MyTargetView) {
        onAdLoaded()
    }

    override fun onNoAd(reason: String, adView: MyTargetView) {
        onAdFailedToLoad(reason, 3)
    }

    override fun onClick(adView: MyTargetView) {
        onAdClicked()
    }

    override fun onShow(adView: MyTargetView) {
    }

    override fun onDestroyMainThread(target: Any) {
        super.onDestroyMainThread(target)
        if (target is MyTargetView) target.destroy()
    }

    override fun disposeAd() {
        super.disposeAd()
        destroyMainThread(view)
        // The reference is dropped after destruction is queued, so view returns null afterwards.
        setAdView(null)
    }

    override fun resume() {
        super.resume()
        bidUnit?.onAdUsed()
    }
}
