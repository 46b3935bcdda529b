/*
 * Loads and shows a myTarget rewarded ad for one slot, creating a new RewardedAd on the main
 * thread for each request. The ad loads from the bid unit's bid when one exists, otherwise plainly
 * with age and gender targeting. It counts as cached only while the SDK ad has a non-null engine,
 * which showAd also checks. The reward callback maps to completion and the other callbacks map to
 * load, fail, click, shown and closed. disposeAd destroys the ad on the main thread.
 */
package com.velvovik.adapters.mytarget

import android.app.Activity
import com.velvovik.mediation.MediationAgent
import com.my.target.ads.Reward
import com.my.target.ads.RewardedAd
import settings.SdkSettings

class MyTargetRewardedAd(
    private val slotId: Int,
    private val bidUnit: MyTargetBidUnit?
) : MediationAgent(slotId.toString()),
    RewardedAd.RewardedAdListener {

    private var rewardedAd: RewardedAd? = null

    override fun requestAd() {
        requestMainThread()
    }

    override fun onRequestMainThread() {
        val ad = RewardedAd(slotId, contextService.context)
        ad.listener = this
        rewardedAd = ad
        // A bid load returns early, so the targeting params apply only to the plain load.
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
                && rewardedAd?.engine != null
    }

    override fun showAd(activity: Activity) {
        val ad = rewardedAd
        // Without an engine, the agent reports not ready. Otherwise the bid is marked used before
        // show is called.
        if (ad?.engine == null) onAdNotReadyToShow()
        else {
            bidUnit?.onAdUsed()
            ad.show(activity)
        }
    }

    override fun onLoad(ad: RewardedAd) {
        onAdLoaded()
    }

    override fun onNoAd(reason: String, ad: RewardedAd) {
        onAdFailedToLoad(reason, 3)
    }

    override fun onClick(ad: RewardedAd) {
        onAdClicked()
    }

    override fun onDismiss(ad: RewardedAd) {
        onAdClosed()
    }

    override fun onDisplay(ad: RewardedAd) {
        onAdShown()
    }

    override fun onReward(reward: Reward, ad: RewardedAd) {
        // Receiving the reward is reported as completion; the Reward contents are not read.
        onAdCompleted()
    }

    override fun onDestroyMainThread(target: Any) {
        super.onDestroyMainThread(target)
        if (target is RewardedAd) target.destroy()
    }

    override fun disposeAd() {
        super.disposeAd()
        destroyMainThread(rewardedAd)
        rewardedAd = null
    }
}
