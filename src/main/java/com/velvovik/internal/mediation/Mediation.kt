/*
 * Keeps one adapter per network name, plus a locked-names list that starts null and is replaced
 * whole by setLockedNetworks.
 */
package com.velvovik.internal.mediation

import com.velvovik.mediation.InitListener
import com.velvovik.mediation.NetworkAdapter

/**
 * The adapters by network name and the networks whose initialization is locked.
 */
class Mediation {
    private val adapters = HashMap<String, NetworkAdapter>()

    private var lockedNetworks: MutableList<String>? = null

    fun getLockedNetworks(): MutableList<String>? = lockedNetworks

    fun setLockedNetworks(networks: MutableList<String>) {
        lockedNetworks = networks
    }

    fun findAdapter(network: String): NetworkAdapter? = adapters[network]

    fun initialize(adapter: NetworkAdapter, listener: InitListener? = null) {
        // The adapter is stored first, so findAdapter returns it while it initializes; a second
        // adapter with the same net replaces the first.
        adapters[adapter.net] = adapter
        adapter.initialize(listener)
    }
}
