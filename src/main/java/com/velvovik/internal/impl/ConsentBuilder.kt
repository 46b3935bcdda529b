package com.velvovik.internal.impl

import ads.bridge.AdConfig

/**
 * The app's consent flow for automatic presentation at start, or null for the default one.
 */
class ConsentBuilder(private val flow: AdConfig?) {
    fun getFlow(): AdConfig? = flow
}
