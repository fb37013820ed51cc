package com.zalnevik.aar.utils

import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import com.zalnevik.aar.utils.debug.Logger

/**
 * One instance per process. It logs each loss of the default network and each return after a loss.
 */
class InternetMonitor private constructor(private val application: Application) {

    private var isRegistered = false

    @Volatile
    private var wasLost = false

    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onLost(network: Network) {
            wasLost = true
            Logger.w(TAG, "Internet connection lost")
        }

        override fun onAvailable(network: Network) {
            // The first report after registering is the current network, not a return.
            if (!wasLost) return
            wasLost = false
            Logger.d(TAG, "Internet connection restored")
        }
    }

    /**
     * Registers the callback once; later calls do nothing.
     */
    @Synchronized
    fun start(activity: Activity) {
        if (isRegistered) return
        val connectivityManager =
            application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        connectivityManager.registerDefaultNetworkCallback(networkCallback)
        isRegistered = true
        Logger.d(TAG, "Internet monitor started | activity=${activity.javaClass.simpleName}")
    }

    companion object {
        private const val TAG = "InternetMonitor"

        @Volatile
        private var instance: InternetMonitor? = null

        fun get(application: Application): InternetMonitor =
            instance ?: synchronized(this) {
                instance ?: InternetMonitor(application).also { instance = it }
            }
    }
}
