/*
 * Holds the assets of one native ad and turns them into views for an agent. Subclasses fill the
 * settable fields and may override createView, attachView and destroy. createDefaultView builds a
 * plain media image from those fields. createNativeView binds this ad into a new CASNativeView and
 * reports success to the agent on the main thread. It maps binding exceptions to load-failure
 * codes and destroys the content when no view results.
 */
package com.velvovik.mediation

import ads.bridge.AdSize
import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.velvovik.internal.DelayPolicy
import com.velvovik.sdk.nativead.CASNativeAd
import com.velvovik.sdk.base.ThreadDispatcher
import com.velvovik.sdk.nativead.CASNativeView
import java.util.NoSuchElementException

abstract class MediationNativeAd : CASNativeAd() {

    open var hasVideo: Boolean = false

    //#region Setters

    override var title: String? = null
    override var icon: Drawable? = null
    override var iconUri: Uri? = null
    /**
     * The default media shape is 16:9, width over height.
     */
    open var aspectRatio: Float = 16.0f / 9.0f

    var mediaHeight = 120

    open var mediaDrawable: Drawable? = null
    open var mediaUri: Uri? = null
    open var mediaEnabled: Boolean = true

    override var sponsoredLabel: String? = "Ad"
    override var callToAction: String? = null
    override var advertiser: String? = null
    override var body: String? = null

    override var price: String? = null
    fun setDownloadsCount(count: Int) {
        // Integer division truncates: 999 gives null, 1_500 gives "1K" and 2_500_000 gives "2M".
        downloads = when {
            count < 1000 -> null
            count < 1_000_000 -> "${count / 1000}K"
            else -> "${count / 1_000_000}M"
        }
    }
    override var downloads: String? = null

    override var starRating: Double? = null
    override var store: String? = null

    //#endregion

    open fun createView(context: Context): View? {
        return null
    }

    open fun createDefaultView(context: Context): View? {
        val drawable = mediaDrawable
        // A drawable wins over a URI; with neither set, no view is made.
        return if (drawable != null) {
            ImageView(context).apply {
                setImageDrawable(drawable)
            }
        } else {
            mediaUri?.let {
                ImageView(context).apply {
                    DelayPolicy.loadImage(it, this)
                }
            }
        }
    }

    open fun attachView(view: CASNativeView) {
        // Empty builtin default library does nothing
    }

    open fun destroy() {
        // Do nothing for Default content
    }

    //#region Native Content

    fun renderInto(container: ViewGroup, toView: CASNativeView) {
        toView.bindContainer(container)
    }

    fun createNativeView(agent: MediationAgent, size: AdSize): View? {
        return try {
            val view = CASNativeView(agent.getContext())
            DelayPolicy.bindNativeView(view, this, size)
            view.setNativeAd(this)
            // Success is reported only after the view is bound, so a binding exception is never
            // followed by a load event, and once the caller on the main thread has stored the view,
            // which the agent's cache check needs.
            ThreadDispatcher.postOnMain { agent.onAdLoaded() }
            view
        } catch (e: NoSuchElementException) {
            agent.onAdFailedToLoad(e.message, 3)
            null
        } catch (e: IllegalStateException) {
            agent.onAdFailedToLoad(e.message, 1001, 0)
            null
        } catch (e: Throwable) {
            agent.onAdFailedToLoad(e.message, 0)
            null
        }.also {
            // Content is destroyed only when no view was produced; a throw from destroy is logged,
            // not rethrown.
            if (it == null) {
                try {
                    destroy()
                } catch (e: Throwable) {
                    agent.warning("Destroy Native content failed: $e")
                }
            }
        }
    }

    //#endregion
}
