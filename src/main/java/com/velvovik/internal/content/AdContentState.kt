package com.velvovik.internal.content

import ads.bridge.Ad

/**
 * The full-screen ad on screen, if any.
 */
object AdContentState {

    @Volatile
    private var currentAd: Ad? = null

    fun getCurrentAd(): Ad? = currentAd

    internal fun setCurrentAd(ad: Ad?) {
        currentAd = ad
    }
}
