/*
 * Callback for an adapter whose network has finished initializing.
 */
package com.velvovik.mediation

interface MediationInitListener {
    fun onMediationInitialized(adapter: MediationNetworkAdapter)
}
