/*
 * Adapts the generic mediation agent to banners. An ad counts as cached only once a subclass
 * supplies a view. Show failures become load failures, and shown and closed events are silenced.
 * The banner size comes from the manager during initManager and is mirrored as a standard size id,
 * which createLayoutParams prefers over the raw size. The pause flag is an AtomicBoolean that
 * setRefreshPaused can swap for a shared instance.
 */
package com.velvovik.mediation

import ads.bridge.AdSize
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.velvovik.internal.mediation.AgentsManager
import java.util.concurrent.atomic.AtomicBoolean

abstract class BannerAgent : MediationAgent {

    /**
     * setRefreshTimerPause writes into whichever instance is current, so after setRefreshPaused
     * every holder of that shared object sees the change.
     */
    private var refreshPaused = AtomicBoolean(false)
    private var refreshable = true
    private var sizeId = -1
    private var size = AdSize.BANNER

    constructor(placementId: String) : this(placementId, true)
    constructor(placementId: String, refreshable: Boolean) : super(placementId) {
        this.refreshable = refreshable
    }

    abstract val view: View?

    final override fun initManager(manager: AgentsManager, ecpm: Double, netInfo: NetworkInfo) {
        super.initManager(manager, ecpm, netInfo)
        val managerSize = manager.bannerSize
        if (managerSize != null) {
            // Runs after super.initManager so the manager is already set; without a manager size
            // the agent keeps BANNER.
            setSize(managerSize)
        }
    }

    override fun isAdCached(): Boolean {
        return super.isAdCached() && view != null
    }

    override fun showAd(activity: Activity) {}

    open fun resume() {}

    open fun pause() {}

    open fun impressionComplete() {}

    final override fun showFailed(error: String) {
        // Code 0 with delay -1 reaches onRequestFailed through a worker post, so a banner show
        // failure is reported as a failed load.
        onAdFailedToLoad(error, 0, -1)
    }

    /**
     * These empty overrides leave the content listener unnotified of shown and closed events,
     * unlike the base versions.
     */
    override fun onAdShown() {
    }

    override fun onAdClosed() {
    }

    override fun onDestroyMainThread(target: Any) {
        // A view target is removed itself; for other targets (native content) the agent's view.
        val removed = target as? View ?: view
        val group = removed?.parent as? ViewGroup
        if (group != null) {
            group.removeView(removed)
            log("View removed from parent on Destroy")
        }
    }

    fun createAdaptiveLayout(): ViewGroup.LayoutParams {
        val context = getContext()
        return ViewGroup.LayoutParams(
            size.getWidthPixels(context),
            if (size.getHeight() > 250) {
                AdSize.MEDIUM_RECTANGLE.getHeightPixels(context)
            } else size.getHeightPixels(context)
        )
    }

    fun createLayoutParams(): ViewGroup.LayoutParams {
        val context = getContext()
        val size: AdSize = when (sizeId) {
            0 -> AdSize.BANNER
            1 -> AdSize.LEADERBOARD
            2 -> AdSize.MEDIUM_RECTANGLE
            else -> this.size
        }
        return ViewGroup.LayoutParams(size.getWidthPixels(context), size.getHeightPixels(context))
    }

    fun createWrapContentParams(): ViewGroup.LayoutParams {
        return createLayoutParams()
    }

    fun getRefreshable() = refreshable

    fun setRefreshable(value: Boolean) {
        refreshable = value
    }

    internal fun getRefreshPaused() = refreshPaused

    internal fun setRefreshPaused(value: AtomicBoolean) {
        refreshPaused = value
    }

    fun setRefreshTimerPause(paused: Boolean) {
        refreshPaused.set(paused)
    }

    fun setSize(value: AdSize) {
        size = value
        sizeId = when (value.fitToScreen()) {
            AdSize.BANNER -> 0
            AdSize.LEADERBOARD -> 1
            AdSize.MEDIUM_RECTANGLE -> 2
            else -> -1
        }
    }

    fun getSize(): AdSize = size

    fun getSizeId(): Int = sizeId

    /**
     * Set size pre-detected size of Banner.
     * Only valid Ids: 0 - BANNER, 1 - LEADERBOARD, 2 - MEDIUM_RECTANGLE
     * Set -1 to use the current size.
     */
    fun setSizeId(value: Int) {
        sizeId = value
    }
}
