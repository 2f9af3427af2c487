/*
 * A closed set of Bluetooth ErrorDetails; BluetoothDisabled pairs the BLUETOOTH_DISABLED user
 * message with any debugging info.
 */
package com.melvavik.ono.common.bluetooth.models

import com.melvavik.ono.common.models.Translatable
import com.melvavik.ono.common.modules.transaction.models.ErrorDetails
import com.melvavik.ono.common.utils.Messages

sealed class BluetoothErrorDetails(userDescription: Translatable, debuggingInfo: Any?) :
    ErrorDetails(userDescription, debuggingInfo) {

    class BluetoothDisabled(debuggingInfo: Any?) : BluetoothErrorDetails(Messages.Error.BLUETOOTH_DISABLED, debuggingInfo)
}
