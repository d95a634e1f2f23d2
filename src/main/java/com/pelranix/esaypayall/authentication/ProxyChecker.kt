/*
 * Polls the system's default proxy setting on a background Timer, first at once and then every 5
 * seconds. When a proxy is seen, it sets flagCheck, sends a report to the server with stored
 * device and customer details, and ends the process. The process can end by two paths: the API
 * callback for the matching flag, or the timer task itself after a 15-second blocking wait.
 * startChecking cancels any earlier timer first, and stopChecking cancels the current one.
 */
package com.pelranix.esaypayall.authentication

import android.app.ActivityManager
import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.AppPrefs
import java.util.Timer
import java.util.TimerTask
import java.util.UUID
import kotlin.system.exitProcess
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking

class ProxyChecker(private val context: Context) : AppApiCalls.OnAPICallCompleteListener {


    companion object {
        /**
         * Period between checks in milliseconds, so one check every 5 seconds; the first check has
         * no delay.
         */
        private const val CHECK_INTERVAL = 5000L

        /**
         * Asks ActivityManager to kill this package's background processes, then exitProcess(0)
         * ends the current process, so this call never returns to its caller.
         */
        fun exitApp(context: Context) {
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            am.killBackgroundProcesses(context.packageName)
            exitProcess(0)
        }

        private fun isProxyConfigured(context: Context): Boolean {
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val proxyInfo = connectivityManager.defaultProxy
            return proxyInfo != null && proxyInfo.host != null && proxyInfo.port != -1
        }
    }

    /**
     * Written from the Timer thread once a proxy is found; nothing in this class sets it back to
     * false.
     */
    var flagCheck = false
    private var timer: Timer? = null
    private val handler = Handler(Looper.getMainLooper())

    fun startChecking(): Boolean {
        // Cancels any timer this instance already started, so calling startChecking twice leaves
        // only one timer running.
        stopChecking()

        timer = Timer()
        timer?.schedule(object : TimerTask() {
            override fun run() {
                if (isProxyConfigured(context)) {
                    Log.d("ProxyChecker", "Proxy is configured")
                    flagCheck = true
                    ProxyServerAttempt()
                    // Exit the app 15 seconds after a proxy is detected
                    runBlocking {
                        delay(15000)
                        exitApp(context)
                    }
                }
            }
        }, 0, CHECK_INTERVAL)
        return flagCheck
    }


    /**
     * Builds a report from AppPrefs values and a fresh random UUID per call, and sends it through
     * AppApiCalls with the flag that onAPICallCompleteListner matches. It sends only when the
     * network is available and both device id and device name are non-null.
     */
    private fun ProxyServerAttempt() {
        val device_id = AppPrefs.getStringPref("deviceId", context)
        val device_name = AppPrefs.getStringPref("deviceName", context)
        val cusId =
            AppPrefs.getStringPref("cus_id", context).toString()
        val cusName =
            AppPrefs.getStringPref("cus_name", context).toString()
        val cusMobile =
            AppPrefs.getStringPref("cus_mobile", context).toString()
        val uuid: String = UUID.randomUUID().toString()
        val flag: String = "PROXY_SERVER_ATTEMPT_API"
        val mCommonMethods = AppCommonMethods(context)
        if (mCommonMethods.isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(context, flag, this)
            if (device_id != null && device_name != null) {
                mAPIcall.ProxyServerAttempt(
                    device_id, device_name, cusId, cusName, cusMobile, uuid
                )
            }
        } else {

            // This runs on the Timer thread, so the Toast is posted to the main looper, where it
            // can be shown.
            handler.post {
                Toast.makeText(context, R.string.error_internet, Toast.LENGTH_SHORT).show()
            }
        }


    }


    /**
     * Can be called when no timer exists; it then only clears the reference.
     */
    fun stopChecking() {
        timer?.cancel()
        timer = null
    }

    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        Log.d("Proxy Detexted", "Proxy Detexted")
        // The nullable-safe equals is false for a null flag; for the matching flag the app exits
        // whatever the result text holds.
        if (flag.equals("PROXY_SERVER_ATTEMPT_API")) {
            exitApp(context)
        }
    }


}
