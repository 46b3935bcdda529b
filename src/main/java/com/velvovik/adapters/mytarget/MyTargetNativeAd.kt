/*
 * Loads a myTarget native ad for one slot and wraps the loaded banner in MyTargetNativeContent,
 * whose view becomes this agent's view. A request creates a NativeAd on the main thread and loads
 * it from the bid unit's bid or plainly. onLoad defers building the content by 10 ms on the main
 * thread. nativeAd marks the load in progress and is cleared once content is built, so late
 * callbacks for it are ignored. disposeAd destroys the content on the main thread, and resume
 * marks the bid as used.
 */
package com.velvovik.adapters.mytarget

import android.view.View
import com.velvovik.mediation.BannerAgent
import com.velvovik.sdk.base.ThreadDispatcher
import com.my.target.nativeads.NativeAd
import com.my.target.nativeads.banners.NativePromoBanner

class MyTargetNativeAd(
    private val slotId: Int,
    private val bidUnit: MyTargetBidUnit?
) : BannerAgent(slotId.toString()), NativeAd.NativeAdListener {

    private var adView: View? = null
    private var nativeAd: NativeAd? = null
    private var nativeContent: MyTargetNativeContent? = null

    override val view: View?
        get() = adView

    fun setView(view: View?) {
        adView = view
    }

    override fun requestAd() {
        requestMainThread()
    }

    override fun onRequestMainThread() {
        val ad = NativeAd(slotId, getContext())
        ad.setListener(this)
        ad.setAdChoicesPlacement(5)
        // Size id 2 uses cache policy 0, and every other size uses 1.
        ad.setCachePolicy(if (getSizeId() == 2) {
            0
        } else {
            1
        })
        nativeAd = ad
        if (bidUnit != null) {
            val bid = bidUnit.getBid()
            if (bid != null) {
                ad.loadFromBid(bid)
                return
            }
        }
        ad.load()
    }

    override fun onLoad(banner: NativePromoBanner, ad: NativeAd) {
        // Callbacks from any ad other than the current one are ignored, so a stale load cannot
        // build content.
        if (ad != nativeAd) return
        ThreadDispatcher.postDelayedOnMain(10) {
            buildNativeContent()
        }
    }

    private fun buildNativeContent() {
        // The ad is cleared before building, so a second posted call returns early and content is
        // built at most once per load.
        val ad = nativeAd ?: return
        nativeAd = null
        val banner = ad.banner
        // A loaded ad with no banner counts as a load failure.
        if (banner == null) {
            onAdFailedToLoad("Ad content is lost", 0)
            return
        }
        val content = MyTargetNativeContent(ad, banner, getContext())
        setView(content.createNativeView(this, getSize()))
        // The content is kept only when it produced a view; disposeAd destroys only kept content.
        if (view != null) {
            nativeContent = content
        }
    }

    override fun onNoAd(reason: String, ad: NativeAd) {
        // After the content is built nativeAd is null, so a later onNoAd is ignored.
        if (ad == nativeAd) {
            onAdFailedToLoad(reason, 3)
        }
    }

    override fun onClick(ad: NativeAd) {
        onAdClicked()
    }

    override fun onShow(ad: NativeAd) {
    }

    override fun onVideoPlay(ad: NativeAd) {
    }

    override fun onVideoPause(ad: NativeAd) {
    }

    override fun onVideoComplete(ad: NativeAd) {
    }

    override fun onDestroyMainThread(target: Any) {
        super.onDestroyMainThread(target)
        if (target is MyTargetNativeContent) target.destroy()
    }

    override fun disposeAd() {
        super.disposeAd()
        destroyMainThread(nativeContent)
        nativeContent = null
        setView(null)
        nativeAd = null
    }

    override fun resume() {
        super.resume()
        bidUnit?.onAdUsed()
    }
}
