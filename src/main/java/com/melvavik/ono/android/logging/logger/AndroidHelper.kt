/*
 * Collects device, app, memory, battery and network facts for log records by reading Build
 * constants and Android system services. Most methods take a Context and query a service fresh on
 * each call. deviceType instead reads appContext once, lazily, so appContext must be assigned
 * before the first read or the lateinit property throws. Package, carrier and signal readers catch
 * exceptions and return fallbacks such as -1, "Unknown" or "unknown". getSignalStrength calls
 * getConnectionType to choose between the Wi-Fi and cellular readers.
 */
package com.melvavik.ono.android.logging.logger

import android.Manifest
import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.os.Build
import android.telephony.CellInfoGsm
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import android.telephony.TelephonyManager.NETWORK_TYPE_1xRTT
import android.telephony.TelephonyManager.NETWORK_TYPE_CDMA
import android.telephony.TelephonyManager.NETWORK_TYPE_EDGE
import android.telephony.TelephonyManager.NETWORK_TYPE_EHRPD
import android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_0
import android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_A
import android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_B
import android.telephony.TelephonyManager.NETWORK_TYPE_GPRS
import android.telephony.TelephonyManager.NETWORK_TYPE_HSDPA
import android.telephony.TelephonyManager.NETWORK_TYPE_HSPA
import android.telephony.TelephonyManager.NETWORK_TYPE_HSPAP
import android.telephony.TelephonyManager.NETWORK_TYPE_HSUPA
import android.telephony.TelephonyManager.NETWORK_TYPE_IDEN
import android.telephony.TelephonyManager.NETWORK_TYPE_LTE
import android.telephony.TelephonyManager.NETWORK_TYPE_UMTS

import androidx.core.app.ActivityCompat

import com.melvavik.ono.common.enums.NetworkConnectionType
import com.melvavik.ono.common.logging.Logger

import java.util.Locale

object AndroidHelper {

    const val TAG = "OnoSDK> Logging>AndroidHelper>"

    /**
     * The application context, set by AndroidLogger when it is created.
     */
    lateinit var appContext: Context

    /**
     * Features are tested in order and the first match wins, so a device reporting both watch and
     * telephony is "Watch", and a TV that also reports leanback is "TV". The lazy delegate caches
     * the result, so the feature checks and the trace log line, which includes deviceDetails, run
     * only on the first read.
     */
    @get:SuppressLint("InlinedApi")
    val deviceType: String by lazy {

        val packageManager = appContext.packageManager
        val type = when {
            packageManager.hasSystemFeature(PackageManager.FEATURE_WATCH) -> "Watch"
            packageManager.hasSystemFeature(PackageManager.FEATURE_TELEVISION) -> "TV"
            packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK) -> "Set top box"
            packageManager.hasSystemFeature(PackageManager.FEATURE_EMBEDDED) -> "Embedded"
            packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY) -> "Mobile"
            else -> "Unknown"
        }
        Logger.t(
            TAG,
            "getDeviceType> $type, $deviceDetails"
        )
        type
    }

    /**
     * Rebuilt on every read from four Build values, one per %s placeholder in order.
     */
    val deviceDetails: String
        get() = "[MANUFACTURER: %s, PRODUCT: %s, MODEL: %s, BOARD: %s]".format(
            manufacturer,
            product,
            model,
            Build.BOARD,
        )

    val manufacturer : String
        get() = Build.MANUFACTURER

    val product : String
        get() = Build.PRODUCT

    val model : String
        get() = Build.MODEL

    val osName : String
        get() = "android"

    val osVersion : String
        get() {
        return Build.VERSION.RELEASE
    }

    val apiVersion : Int
        get() {
        return Build.VERSION.SDK_INT
    }

    /**
     * Reads versionCode from this app's own package info; any exception from the lookup is logged
     * at debug level and turned into -1.
     */
    fun getBuildNumber(context: Context): Int {

        return try {
            val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            pInfo.versionCode
        } catch (e: Exception) {
            Logger.d(TAG, "Could not determine build number: ${e.message}")
            -1
        }
    }

    fun getAppVersion(context: Context): String {

        return try {
            val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            // With versionName "1.2" and versionCode 34 this yields "1.2 build 34". Locale.ENGLISH
            // keeps the number's formatting independent of the device locale.
            String.format(Locale.ENGLISH,"%s build %d", pInfo.versionName, pInfo.versionCode)

        } catch (e: Exception) {
            Logger.d(TAG,"Could not determine app version: ${e.message}")
            "Unknown"
        }
    }

    fun getAppPackageName(context: Context): String {

        return try {
            val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            // If packageName is null, !! throws a NullPointerException, which the catch below
            // turns into "Unknown".
            pInfo.packageName!!

        } catch (e: Exception) {
            Logger.d(TAG,"Could not determine app package: ${e.message}")
            "Unknown"
        }
    }

    /**
     * The result is device-wide used memory in bytes, not this app's own usage. For example,
     * totalMem 4,000,000,000 and availMem 1,500,000,000 give 2,500,000,000.
     */
    fun getMemoryUsage(context: Context): Long {

        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memoryInfo)
        val totalMemory = memoryInfo.totalMem
        return totalMemory - memoryInfo.availMem
    }

    fun isBatteryCharging(context: Context): Boolean {

        // ACTION_BATTERY_CHANGED is sticky, so registering a null receiver returns the last
        // broadcast without subscribing to later ones. A null intent leaves status at -1, which
        // reads as not charging. BATTERY_STATUS_FULL also returns false, because only the charging
        // status counts.
        val intent = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        val status = intent?.getIntExtra(BatteryManager.EXTRA_STATUS, -1) ?: -1
        return status == BatteryManager.BATTERY_STATUS_CHARGING
    }

    fun isOnline(context: Context): Boolean {

        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork: NetworkInfo? = connectivityManager.activeNetworkInfo
        // No active network gives false rather than null.
        return activeNetwork?.isConnected ?: false
    }

    /**
     * Below API N it returns the default manager unchanged. From N on it narrows the manager to
     * the default data subscription. If that throws, it logs a warning and falls back to the
     * default manager.
     */
    private fun telephonyManagerForCurrentSubscription(context: Context): TelephonyManager {

        // Default telephony manager if not in a multiple-subscription setup
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
            return telephonyManager
        }

        try {
            telephonyManager.let {
                val defaultSubscriptionId = SubscriptionManager.getDefaultDataSubscriptionId()
                return it.createForSubscriptionId(defaultSubscriptionId) ?: it
            }
        } catch (exception: Exception) {
            Logger.w(TAG, "telephonyManagerForSelectedSubscription> $exception")
        }

        return telephonyManager
    }

    @SuppressLint("InlinedApi")
    fun getCarrierName(context: Context): String {
        // From API N on, and only with READ_PHONE_STATE, it returns the display name of the active
        // subscription that carries mobile data. When the permission is missing it returns
        // lowercase "unknown" at once and never reaches the operator-name fallback. Below N, or
        // when no subscription matches, or when an exception is thrown, it falls through to the
        // network operator name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                val subscriptionManager = context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager
                if (ActivityCompat.checkSelfPermission(
                        context,
                        Manifest.permission.READ_PHONE_STATE
                    ) != PackageManager.PERMISSION_GRANTED) {
                    return "unknown"
                }
                // Find the subscription used for mobile data
                val activeSubscriptionInfoList = subscriptionManager.activeSubscriptionInfoList
                // If the platform returns a null list, calling find throws. The catch below then
                // logs it and control falls through to the operator name.
                val carrierName = activeSubscriptionInfoList.find {
                    it.subscriptionId == SubscriptionManager.getDefaultDataSubscriptionId()
                }
                if (carrierName != null) {
                    return "${carrierName.displayName}"
                }
            } catch (e: Exception) {
                Logger.w(TAG, "getCarrierName> error reading subscription info> $e")
            }
        }

        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        return telephonyManager.networkOperatorName
    }

    /**
     * The label stays "Unknown" without READ_PHONE_STATE, and also for any network type code not
     * listed below, such as 5G NR. The type is read from the manager narrowed to the default data
     * subscription.
     */
    fun getCarrierNetworkType(context: Context): String {

        var networkType = "Unknown"

        if (ActivityCompat.checkSelfPermission(
                context, Manifest.permission.READ_PHONE_STATE
            ) == PackageManager.PERMISSION_GRANTED
        ) {

            val telephonyManager: TelephonyManager = telephonyManagerForCurrentSubscription(context)


            when (telephonyManager.networkType) {

                NETWORK_TYPE_GPRS -> {
                    networkType = "GPRS"
                }
                NETWORK_TYPE_EDGE -> {
                    networkType = "EDGE"
                }
                NETWORK_TYPE_CDMA -> {
                    networkType = "CDMA"
                }
                NETWORK_TYPE_1xRTT -> {
                    networkType = "1xRTT"
                }
                NETWORK_TYPE_UMTS -> {
                    networkType = "UMTS"
                }
                NETWORK_TYPE_EVDO_A -> {
                    networkType = "EVDO rev. A"
                }
                NETWORK_TYPE_EVDO_0 -> {
                    networkType = "EVDO rev. 0"
                }
                NETWORK_TYPE_EVDO_B -> {
                    networkType = "EVDO rev. B"
                }
                NETWORK_TYPE_HSDPA -> {
                    networkType = "HSDPA"
                }
                NETWORK_TYPE_HSPA -> {
                    networkType = "HSPA"
                }
                NETWORK_TYPE_HSUPA -> {
                    networkType = "HSUPA"
                }
                NETWORK_TYPE_HSPAP -> {
                    networkType = "HSPA+"
                }
                NETWORK_TYPE_IDEN -> {
                    networkType = "iDen"
                }
                NETWORK_TYPE_EHRPD -> {
                    networkType = "eHRPD"
                }
                NETWORK_TYPE_LTE -> {
                    networkType = "LTE"
                }
            }
        }

        return networkType
    }

    /**
     * The return value has three meanings: -1 when ACCESS_FINE_LOCATION is not granted or a call
     * throws, 0 when no GSM cell is reported (for example, only LTE cells), and otherwise the dBm
     * of the first CellInfoGsm found.
     */
    private fun getCellSignalStrength(context: Context): Int {
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        return try {
            val cellInfos = if (ActivityCompat.checkSelfPermission(
                    context,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                telephonyManager.allCellInfo
            } else {
                // This return exits the whole function from inside the try expression, so the cell
                // search below is skipped.
                return -1
            }
            
            // A null cell list, a missing GSM entry or a null strength object all end in the 0
            // fallback.
            val cellInfoGsm = cellInfos?.find {
                it is CellInfoGsm
            } as CellInfoGsm?
            val cellSignalStrengthGsm = cellInfoGsm?.cellSignalStrength
            cellSignalStrengthGsm?.dbm ?: 0
        } catch (e:  Exception) {
            -1
        }
    }

    /**
     * Returns the RSSI of the current Wi-Fi connection in dBm. Any exception from the service
     * lookup or the read is turned into -1.
     */
    fun getWifiSignalStrength(context: Context): Int {
        return try {
            val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            wifiManager.connectionInfo.rssi
        } catch (e:  Exception) {
            -1
        }
    }

    /**
     * Returns 0 when there is no Wi-Fi or cellular connection. Within the Wi-Fi and Mobile
     * branches, -1 still signals a failed or permission-blocked reading.
     */
    fun getSignalStrength(context: Context): Int {
        val connectionType = getConnectionType(context)
        return when (connectionType) {
            NetworkConnectionType.Wifi -> getWifiSignalStrength(context)
            NetworkConnectionType.Mobile -> getCellSignalStrength(context)
            else -> 0
        }
    }

    /**
     * Wi-Fi is tested before cellular, so a network carrying both transports reports Wifi. No
     * active network, no capabilities, or any other transport such as ethernet leaves the result
     * at None.
     */
    fun getConnectionType(context: Context): NetworkConnectionType {
        var result = NetworkConnectionType.None
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = cm.activeNetwork
        if (network != null) {
            val networkCapabilities = cm.getNetworkCapabilities(network)
            if (networkCapabilities != null) {
                when {
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> {
                        result = NetworkConnectionType.Wifi
                    }
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> {
                        result = NetworkConnectionType.Mobile
                    }
                }
            }
        }
        return result
    }

    /**
     * Returns null when Wi-Fi is disabled or when the connection info or SSID is null. The quotes
     * around the SSID are stripped, so "\"Home\"" becomes Home, and an SSID without surrounding
     * quotes is left unchanged.
     */
    fun getWifiName(context: Context): String? {
        val wifiManager = (context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager)
            .takeIf { it.isWifiEnabled }
        return wifiManager?.connectionInfo?.ssid?.removeSurrounding("\"")
    }
}
