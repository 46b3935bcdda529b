/*
 * Read-only fields that a network fills in for a loaded native ad, for the app to show.
 */
package com.velvovik.sdk.nativead

import android.graphics.drawable.Drawable
import android.net.Uri

/**
 * The content of a loaded native ad.
 */
abstract class CASNativeAd {
    /**
     * Every field is nullable, so a missing part reads as null.
     */
    abstract val title: String?
    abstract val icon: Drawable?
    abstract val iconUri: Uri?
    abstract val sponsoredLabel: String?
    abstract val callToAction: String?
    abstract val advertiser: String?
    abstract val body: String?
    abstract val price: String?
    abstract val downloads: String?
    abstract val starRating: Double?
    abstract val store: String?
}
