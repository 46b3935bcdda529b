/*
 * Loads an IronSource banner on the main thread into a layout that serves as this agent's view.
 * The file-level bannerRef weakly tracks the last layout made by any banner agent, so a new
 * request destroys that layout before creating another. SDK load results are forwarded to the
 * agent's loaded and failed events. Disposal sends the view through destroyMainThread, whose
 * override calls IronSource.destroyBanner.
 */
package com.velvovik.adapters.ironsource

import android.content.ActivityNotFoundException
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.IronSourceBannerLayout
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener
import com.velvovik.mediation.BannerAgent
import java.lang.ref.WeakReference

/**
 * The IronSource banner; the SDK shows one at a time, so a new one destroys the last.
 */
class IronSourceBannerAd(appKey: String) : BannerAgent(appKey), LevelPlayBannerListener {

    override var view: IronSourceBannerLayout? = null

    override fun requestAd() = requestMainThread()

    override fun onRequestMainThread() {
        // Banners are created from an Activity, so without one the request throws instead of
        // loading.
        val activity = findActivity() ?: throw ActivityNotFoundException("IronSource banners need an Activity")
        bannerRef?.get()?.let { IronSource.destroyBanner(it) }
        val layout = IronSource.createBanner(activity, toBannerSize)
        layout.setLevelPlayBannerListener(this)
        layout.layoutParams = createLayoutParams()
        view = layout
        bannerRef = WeakReference(layout)
        IronSource.loadBanner(layout)
    }

    override fun onAdLoaded(info: AdInfo) = onAdLoaded()

    override fun onAdLoadFailed(error: IronSourceError?) = reportLoadError(error)

    override fun onDestroyMainThread(target: Any) {
        super.onDestroyMainThread(target)
        if (target is IronSourceBannerLayout) IronSource.destroyBanner(target)
    }

    override fun disposeAd() {
        super.disposeAd()
        destroyMainThread(view)
        view = null
    }
}
