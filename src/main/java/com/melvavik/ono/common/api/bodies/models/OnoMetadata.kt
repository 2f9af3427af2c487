/*
 * Merges connection info, transaction metadata, locale entries and device token metadata into one
 * nullable-string map, reading shared logger state on each call.
 */
package com.melvavik.ono.common.api.bodies.models

import com.melvavik.ono.common.device.DeviceTokenHelper
import com.melvavik.ono.common.logging.Logger
import com.melvavik.ono.common.modules.transaction.models.ATransaction

data class OnoMetadata(val transaction: ATransaction) {
    fun getMappedData(): Map<String, String?> {
        val globalMetadata = Logger.globalMetadata
        val localeInfo = mapOf(
            Logger.KEY_APP_LOCALE to globalMetadata[Logger.KEY_APP_LOCALE]?.toString(),
            Logger.KEY_SYSTEM_LOCALE to globalMetadata[Logger.KEY_SYSTEM_LOCALE]?.toString()
        )
        val mappedData = Logger.connectionInfo.getMappedData()
        val transactionMetadata = this.transaction.onoMetaData()
        val dumpInfo = DeviceTokenHelper.deviceTokenMetadata()

        // Later maps win on duplicate keys, so a locale key also in the transaction metadata takes
        // the locale value, and device token entries override all others.
        return mappedData + transactionMetadata + localeInfo + dumpInfo
    }
}
