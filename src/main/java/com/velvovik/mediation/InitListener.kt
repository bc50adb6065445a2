/*
 * A fun interface, so a lambda can serve as the listener, as the tests show.
 */
package com.velvovik.mediation

fun interface InitListener {
    fun onMediationInitialized(adapter: NetworkAdapter)
}
