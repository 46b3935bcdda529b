package com.velvovik.internal.services

import com.velvovik.mediation.MediationNetworkAdapter

/**
 * The network adapters, by network display name ("myTarget"), and the networks whose
 * initialization holds the others back.
 */
class AdapterRegistry {

    private val adapters = LinkedHashMap<String, MediationNetworkAdapter>()
    private var lockedNetworks: MutableList<String>? = null

    @Synchronized
    fun register(adapter: MediationNetworkAdapter) {
        adapters[adapter.net] = adapter
    }

    @Synchronized
    fun findAdapter(net: String): MediationNetworkAdapter? = adapters[net]

    @Synchronized
    fun getAdapters(): List<MediationNetworkAdapter> = adapters.values.toList()

    fun getLockedNetworks(): MutableList<String>? = lockedNetworks

    fun setLockedNetworks(networks: MutableList<String>?) {
        lockedNetworks = networks
    }
}
