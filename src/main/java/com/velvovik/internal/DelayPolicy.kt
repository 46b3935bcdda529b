package com.velvovik.internal

import ads.bridge.AdSize
import ads.bridge.AdsSettings
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.velvovik.internal.services.CoreServices
import com.velvovik.mediation.MediationNativeAd
import com.velvovik.sdk.base.ThreadDispatcher
import com.velvovik.sdk.nativead.CASNativeView
import java.net.URL

/**
 * Retry delays, error and state texts, and the native ad layout.
 */
object DelayPolicy {

    fun getErrorMessage(code: Int): String = when (code) {
        2 -> "No connection"
        3 -> "No Fill"
        4 -> "Timeout"
        6 -> "Invalid configuration"
        1001 -> "Ad not ready"
        1004 -> "Reached cap"
        else -> "Internal error"
    }

    /**
     * The first retry delay in milliseconds after a failed load; later ones grow from it.
     */
    @Suppress("UNUSED_PARAMETER")
    fun baseRetryDelay(settings: AdsSettings): Int = 10000

    fun describeState(state: Int): String = when (state) {
        1 -> "Pending"
        2 -> "Loading"
        3 -> "Error"
        4 -> "Timeout"
        5 -> "Init failed"
        6 -> "Not supported"
        7 -> "Ignored"
        8 -> "Skipped"
        else -> ""
    }

    /**
     * Decodes the image off the main thread and sets it on the main thread.
     */
    fun loadImage(uri: Uri, view: ImageView) {
        ThreadDispatcher.execute {
            try {
                val stream = if (uri.scheme == "http" || uri.scheme == "https") URL(uri.toString()).openStream()
                else CoreServices.activityTracker.context.contentResolver.openInputStream(uri)
                val bitmap = stream?.use { BitmapFactory.decodeStream(it) } ?: return@execute
                ThreadDispatcher.postOnMain { view.setImageBitmap(bitmap) }
            } catch (e: Exception) {
                Log.w("CAS.AI", "Load image $uri failed: $e")
            }
        }
    }

    /**
     * Lays out icon, title, body, media (for sizes of 250 dp and more) and the call to action;
     * a native ad without a title fails with NoSuchElementException.
     */
    fun bindNativeView(view: CASNativeView, ad: MediationNativeAd, size: AdSize) {
        val title = ad.title ?: throw NoSuchElementException("Native ad without title")
        val context = view.context
        val column = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val icon = ImageView(context)
        val iconUri = ad.iconUri
        if (ad.icon != null) icon.setImageDrawable(ad.icon) else if (iconUri != null) loadImage(iconUri, icon)
        val titleView = TextView(context).apply { text = title }
        val row = LinearLayout(context).apply { addView(icon); addView(titleView) }
        column.addView(row)
        ad.body?.let { column.addView(TextView(context).apply { text = it }) }
        val media = if (ad.mediaEnabled && size.getHeight() >= 250) ad.createDefaultView(context) else null
        media?.let { column.addView(it) }
        val action = Button(context).apply { text = ad.callToAction ?: ad.store ?: "Open" }
        column.addView(action)
        ad.createView(context)?.let { column.addView(it) }
        view.addView(column)
        view.clickableViews.addAll(listOfNotNull<View>(icon, titleView, action, media))
    }
}
