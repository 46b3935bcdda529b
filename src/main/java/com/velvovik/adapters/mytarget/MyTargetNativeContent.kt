/*
 * Adapts a loaded myTarget native banner into the fields of MediationNativeAd. It also supplies an
 * AdChoices view and a media view, and registers the host view for clicks. init copies the text,
 * rating, store, icon and image data from the banner. createView builds the AdChoices icon, and
 * createDefaultView lazily creates a single MediaAdView that is reused on later calls. attachView
 * registers the host view together with its clickable views and the media view. destroy
 * unregisters the ad and drops both references, after which attachView throws.
 */
package com.velvovik.adapters.mytarget

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.velvovik.mediation.MediationNativeAd
import com.velvovik.sdk.nativead.CASNativeView
import com.my.target.nativeads.NativeAd
import com.my.target.nativeads.banners.NativePromoBanner
import com.my.target.nativeads.factories.NativeViewsFactory
import com.my.target.nativeads.views.MediaAdView

class MyTargetNativeContent(
    nativeAd: NativeAd, ad: NativePromoBanner, context: Context
) : MediationNativeAd() {

    /**
     * Becomes null after destroy; a null value marks the content as destroyed.
     */
    private var nativeAd: NativeAd? = nativeAd
    private var mediaAdView: MediaAdView? = null

    private fun onAdChoicesClick(ad: NativeAd, view: View) {
        val context = view.context
        ad.handleAdChoicesClick(context)
    }

    override fun createView(context: Context): View? {
        val nativeAd = nativeAd
        if (nativeAd != null) {
            val banner = nativeAd.banner
            if (banner != null) {
                // A banner with no AdChoices gets no view, and null is returned.
                if (!banner.hasAdChoices()) return null

                val view = ImageView(context)
                view.scaleType = ImageView.ScaleType.FIT_CENTER

                val icon = banner.adChoicesIcon
                if (icon != null) {
                    val bmp = icon.bitmap
                    if (bmp != null) view.setImageBitmap(bmp)
                    // Layout params come from the icon's size only when its width is positive;
                    // otherwise the view's default params stay.
                    if (icon.width > 0) {
                        view.layoutParams = ViewGroup.LayoutParams(
                            icon.width, icon.height
                        )
                    }
                }
                // A tap passes the clicked view's context to the SDK's AdChoices handler.
                view.setOnClickListener { clicked -> onAdChoicesClick(nativeAd, clicked) }
                return view
            }
        }
        return null
    }

    override fun createDefaultView(context: Context): View? {
        // The media view is created once and the same instance is returned on every later call.
        var adView = mediaAdView
        if (adView == null) {
            adView = NativeViewsFactory.getMediaAdView(context)
            mediaAdView = adView
            // The aspect ratio is overwritten only when the media view reports a positive value.
            if (adView.mediaAspectRatio > 0) {
                aspectRatio = adView.mediaAspectRatio
            }
        }
        return adView
    }

    override fun attachView(view: CASNativeView) {
        val nativeAd = nativeAd ?: throw IllegalStateException("The ad may have already been destroyed")

        val views = view.clickableViews
        // The media view is added to the clickable list, so taps on the media also register as
        // clicks.
        mediaAdView?.let(views::add)

        nativeAd.registerView(view, views, mediaAdView);
    }

    override fun destroy() {
        nativeAd?.unregisterView()
        nativeAd = null
        mediaAdView = null
    }

    init {
        title = ad.title
        advertiser = ad.description
        body = ad.ctaText
        hasVideo = ad.hasVideo()

        mediaHeight = 0

        // Store navigation fills rating, downloads and store name; any other type puts the domain
        // into callToAction.
        if (ad.navigationType == "store") {
            // A zero rating or zero votes leave the field unset.
            if (ad.rating > 0) starRating = ad.rating.toDouble()
            if (ad.votes > 0) setDownloadsCount(ad.votes)
            // The domain "play.google.com" is shown as "Google Play", and other domains are shown
            // as given.
            store = if ("play.google.com" == ad.domain) "Google Play" else ad.domain
        } else {
            callToAction = ad.domain
        }

        var icon = ad.icon
        if (icon != null) {
            val bmp = icon.bitmap
            // A missing bitmap leaves the drawable null, but the URI is still set from the url.
            this.icon = if (bmp != null) BitmapDrawable(context.resources, bmp) else null
            iconUri = Uri.parse(icon.url)
        }

        icon = ad.image
        if (icon != null) {
            val bmp = icon.bitmap
            mediaDrawable = if (bmp != null) BitmapDrawable(context.resources, bmp) else null
            mediaUri = Uri.parse(icon.url)
        }
        // The disclaimer is preferred, with the age restriction text as the fallback.
        sponsoredLabel = ad.disclaimer ?: ad.ageRestrictions
    }
}
