package com.velvovik.mediation

interface MediationInitListener {
    fun onMediationInitialized(wrapper: MediationNetworkAdapter)
}
