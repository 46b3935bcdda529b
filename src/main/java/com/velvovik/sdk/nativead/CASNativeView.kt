package com.velvovik.sdk.nativead

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.velvovik.mediation.MediationNativeAd

/**
 * The view of a native ad; the network registers its clickable views.
 */
class CASNativeView(context: Context) : FrameLayout(context) {

    val clickableViews: MutableList<View> = mutableListOf()

    var nativeAd: MediationNativeAd? = null
        private set

    fun setNativeAd(ad: MediationNativeAd) {
        nativeAd = ad
        ad.attachView(this)
    }

    /**
     * Places this view as the only child of the container.
     */
    fun bindContainer(container: ViewGroup) {
        (parent as? ViewGroup)?.removeView(this)
        container.removeAllViews()
        container.addView(this)
    }
}
