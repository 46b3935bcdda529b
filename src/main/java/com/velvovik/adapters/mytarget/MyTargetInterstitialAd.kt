/*
 * Loads and shows a myTarget interstitial for one slot on the main thread. Each request destroys
 * the previous ad and then loads either from the bid unit's bid or plainly with age and gender
 * targeting. The ad counts as cached only while the SDK ad has a non-null engine, and showAd
 * checks the same condition. SDK callbacks map onto load, fail, click, shown and closed events,
 * and disposeAd destroys the ad on the main thread.
 */
package com.velvovik.adapters.mytarget

import android.app.Activity
import com.velvovik.mediation.MediationAgent
import com.my.target.ads.InterstitialAd
import settings.SdkSettings

class MyTargetInterstitialAd(
    private val slotId: Int,
    private val bidUnit: MyTargetBidUnit?
) : MediationAgent(slotId.toString()),
    InterstitialAd.InterstitialAdListener {

    private var interstitialAd: InterstitialAd? = null

    override fun requestAd() {
        requestMainThread()
    }

    override fun onRequestMainThread() {
        // Errors while destroying the old ad are only logged, so the new ad is still created.
        try {
            interstitialAd?.destroy()
        } catch (t: Throwable) {
            warning("On destroy error: $t")
        }
        val ad = InterstitialAd(slotId, contextService.context)
        ad.listener = this
        interstitialAd = ad
        // When a bid exists, loadFromBid returns early and the targeting params are skipped.
        if (bidUnit != null) {
            val bid = bidUnit.getBid()
            if (bid != null) {
                log("Load with bid: $bid")
                ad.loadFromBid(bid)
                return
            }
        }
        val params = ad.customParams
        val targeting = SdkSettings.targeting
        params.setAge(targeting.getAge())
        params.setGender(
            when (targeting.getGender()) {
                1 -> 1
                2 -> 2
                else -> -1
            }
        )
        ad.load()
    }

    override fun isAdCached(): Boolean {
        return super.isAdCached()
                && interstitialAd?.engine != null
    }

    override fun showAd(activity: Activity) {
        val ad = interstitialAd
        // Without an engine, the agent reports not ready. Otherwise the bid unit is marked used
        // before show is called.
        if (ad?.engine == null) onAdNotReadyToShow()
        else {
            bidUnit?.onAdUsed()
            ad.show(activity)
        }
    }

    override fun onLoad(ad: InterstitialAd) {
        onAdLoaded()
    }

    override fun onNoAd(reason: String, ad: InterstitialAd) {
        onAdFailedToLoad(reason, 3)
    }

    override fun onClick(ad: InterstitialAd) {
        onAdClicked()
    }

    override fun onDisplay(ad: InterstitialAd) {
        onAdShown()
    }

    override fun onDismiss(ad: InterstitialAd) {
        onAdClosed()
    }

    override fun onVideoCompleted(ad: InterstitialAd) {
    }

    override fun onDestroyMainThread(target: Any) {
        super.onDestroyMainThread(target)
        if (target is InterstitialAd) target.destroy()
    }

    override fun disposeAd() {
        super.disposeAd()
        destroyMainThread(interstitialAd)
        interstitialAd = null
    }
}
