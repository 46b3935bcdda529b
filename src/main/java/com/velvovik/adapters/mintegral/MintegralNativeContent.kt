/*
 * Wraps one Mintegral campaign and its bid handler as a MediationNativeAd. The constructor copies
 * the campaign's texts, rating, images and store into the common native fields. attachView
 * registers the native view's clickable views with the handler, createView supplies an ad choices
 * view, and createDefaultView builds one media view and returns it again on later calls. destroy
 * unregisters the views, releases the handler and clears every reference, after which attachView
 * throws and both view methods return null.
 */
package com.velvovik.adapters.mintegral

import android.content.Context
import android.net.Uri
import android.view.View
import com.velvovik.mediation.MediationNativeAd
import com.velvovik.sdk.nativead.CASNativeView
import com.mbridge.msdk.foundation.entity.CampaignEx
import com.mbridge.msdk.nativex.view.MBMediaView
import com.mbridge.msdk.out.Campaign
import com.mbridge.msdk.out.MBBidNativeHandler
import com.mbridge.msdk.out.OnMBMediaViewListener
import com.mbridge.msdk.widget.MBAdChoice

internal class MintegralNativeContent(
    ad: Campaign,
    private var bidHandler: MBBidNativeHandler?,
    private val listener: OnMBMediaViewListener
) : MediationNativeAd() {

    private var campaign: Campaign? = ad
    private var clickableViews: List<View>? = null

    private var mediaView: MBMediaView? = null

    init {
        // Init commons
        title = ad.appName
        advertiser = ad.appDesc
        body = ad.adCall

        // Rating
        starRating = ad.rating
        setDownloadsCount(ad.numberRating)

        // Advertising label
        sponsoredLabel = null

        // Set images
        icon = ad.iconDrawable
        // The icon URI needs text passing isValidText, while the image URL below is only checked
        // for being null or empty.
        if (ad.iconUrl.isValidText) {
            iconUri = Uri.parse(ad.iconUrl)
        }
        mediaDrawable = ad.bigDrawable
        if (!ad.imageUrl.isNullOrEmpty()) {
            mediaUri = Uri.parse(ad.imageUrl)
        }
        // Video is judged from the encoded video URL for a CampaignEx; any other campaign type is
        // assumed to have video.
        hasVideo = if (ad is CampaignEx) ad.videoUrlEncode.isValidText else true
        if (!ad.packageName.isNullOrEmpty()) {
            store = "Google Play"
        }

        // Set default height
        mediaHeight = 0
    }

    /**
     * True only for non-blank text that is not the literal word null: "  " and "null" give false,
     * "a.png" gives true.
     */
    private val String?.isValidText: Boolean
        get() = this != null && trim().isNotEmpty() && this != "null"

    override fun attachView(view: CASNativeView) {
        val unitCampaign = campaign
        val handler = bidHandler
        if (unitCampaign == null || handler == null) {
            throw IllegalStateException("The ad may have already been destroyed")
        }
        val views = view.clickableViews
        // The views are kept so destroy can unregister the same set registered here.
        clickableViews = views
        handler.registerView(view, views, unitCampaign)
    }

    override fun createView(context: Context): View? {
        return campaign?.run {
            MBAdChoice(context).apply {
                setCampaign(this@run)
            }
        }
    }

    override fun createDefaultView(context: Context): View? {
        val ad = campaign
        if (mediaView == null && ad != null) {
            mediaView = MBMediaView(context).apply {
                // The media view starts with sound off and is reused while mediaView is set.
                setVideoSoundOnOff(false)
                setNativeAd(ad)
                setOnMediaViewListener(listener)
            }
        }
        return mediaView
    }

    override fun destroy() {
        bidHandler?.apply {
            val views = clickableViews
            val ad = campaign
            if (views != null && ad != null) {
                // Views are unregistered only if attachView ran and the campaign is still held.
                unregisterView(null, views, ad)
            }
            bidRelease()
            setAdListener(null)
        }
        bidHandler = null
        mediaView?.destory()
        mediaView = null
        clickableViews = null
        campaign = null
    }
}
