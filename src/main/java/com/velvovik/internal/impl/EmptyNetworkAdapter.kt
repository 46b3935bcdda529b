package com.velvovik.internal.impl

import com.velvovik.mediation.MediationNetworkAdapter

/**
 * The adapter of a network that is not bundled: it initializes at once and offers no ads.
 */
class EmptyNetworkAdapter(net: String) : MediationNetworkAdapter(net) {
    override val requiredVersion = ""

    override fun getVersionAndVerify(): String? = null

    override fun initMain() = onInitialized()
}
