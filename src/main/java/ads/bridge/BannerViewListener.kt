/*
 * Callbacks for a banner's load, failure, click and close, each of which is given the
 * CASBannerView concerned.
 */
package ads.bridge

import com.cleversolutions.ads.android.CASBannerView

interface BannerViewListener {
    fun onBannerLoaded(view: CASBannerView)
    fun onBannerFailed(view: CASBannerView, error: AdError)
    fun onBannerClicked(view: CASBannerView, ad: Ad)
    fun onBannerClosed(view: CASBannerView)
}
