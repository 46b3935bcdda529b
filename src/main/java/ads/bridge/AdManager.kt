package ads.bridge

import android.app.Activity
import android.view.ViewGroup
import com.velvovik.sdk.nativead.CASNativeView

/**
 * Interface used to perform Ad management operations after initialization.
 * If it is possible to prepare and load ads, [isInitialized] will be true.
 */
interface AdManager {

    /**
     * True once ads can be prepared and loaded.
     */
    fun isInitialized(): Boolean

    /**
     * Indicates whether the SDK is ready to show the requested Ad type.
     */
    fun isAvailable(type: AdType): Boolean

    /**
     * Get the name of the ad network SDK.
     */
    fun getNetworkName(): String

    fun isEnabled(): Boolean

    /**
     * Displays the interstitial ad.
     * Before using this method, always call [isAvailable] to check whether an
     * appropriate ad is loaded for the provided type.
     *
     * @param activity Activity for interstitial ad
     * @param listener Callbacks when ad events are emitted by the SDK
     */
    fun showInterstitial(activity: Activity, listener: AdEventListener)

    /**
     * Displays the rewarded ad. Before using this method, always call isAvailable(AdType)
     * with the AdType.Rewarded that will be used to show the AD.
     *
     * @param activity Activity for rewarded ad
     * @param listener Callbacks when ad events are emitted by the SDK
     */
    fun showRewarded(activity: Activity, listener: AdEventListener)

    /**
     * Places the loaded banner at the bottom of the container; false when no banner is loaded yet.
     */
    fun showBanner(container: ViewGroup): Boolean

    /**
     * Removes the banner from its container.
     */
    fun hideBanner()

    /**
     * Asks for an ad of the type when none is loaded or loading, such as after no fill.
     */
    fun load(type: AdType)

    /**
     * The loaded native ad's view, bound to its content; null when none is loaded yet. Show it
     * with `view.nativeAd?.renderInto(container, view)`.
     */
    fun getNativeView(): CASNativeView?

    /**
     * Specify optional settings for ad requests.
     */
    fun setRequestOptions(options: AdRequestOptions)
}
