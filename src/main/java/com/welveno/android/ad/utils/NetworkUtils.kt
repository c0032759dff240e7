/*
 * Tracks whether any cellular or Wi-Fi network with internet capability is up, and publishes the
 * result as a boolean StateFlow. init registers this object as a ConnectivityManager callback.
 * After that, onAvailable and onLost keep a set of matching networks and set the flow from it. The
 * flow starts false, so isNetworkConnected reads false until init has run and the first network
 * has been reported.
 */
package com.welveno.android.ad.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object NetworkUtils : ConnectivityManager.NetworkCallback() {
    private val _networkStateFlow = MutableStateFlow(false)
    val networkStateFlow: StateFlow<Boolean> = _networkStateFlow.asStateFlow()
    /**
     * Each callback locks this set before changing it, so an add and a remove from callback
     * threads cannot interleave.
     */
    private val availableNetworks = mutableSetOf<Network>()

    fun init(context: Context) {
        val connectivityManager: ConnectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The two transport types are alternatives, so a network matches if it has internet
        // capability and is either cellular or Wi-Fi.
        val request = NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .build()
        connectivityManager.registerNetworkCallback(request, this)
    }

    override fun onAvailable(network: Network) {
        synchronized(availableNetworks) { availableNetworks.add(network) }
        _networkStateFlow.value = true
        AdLog.d("CJAdSdk.AdHttp", "network onAvailable")
    }

    override fun onLost(network: Network) {
        // The state stays true while another matching network is still up.
        _networkStateFlow.value = synchronized(availableNetworks) {
            availableNetworks.remove(network)
            availableNetworks.isNotEmpty()
        }
        AdLog.d("CJAdSdk.AdHttp", "network onLost")
    }

    val isNetworkConnected: Boolean
        get() = _networkStateFlow.value
}
