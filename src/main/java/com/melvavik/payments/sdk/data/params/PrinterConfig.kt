package com.melvavik.payments.sdk.data.params

import com.melvavik.payments.sdk.data.enums.ReceiptCopyType
import java.io.Serializable

/**
 * Printer Configuration
 * @param receiptType : The type of receipt to be printed (defaults to CUSTOMER)
 * @param autoPrint: Prints the receipt copy after a successful payment (defaults to false)
 * @param settingsAction: The Intent action string required to launch the settings activity (defaults to null)
 * @param settingsRequestCode: The request code to launch the printer settings activity (defaults to null)
 */
data class PrinterConfig(
    var receiptType: com.melvavik.payments.sdk.data.enums.ReceiptCopyType = ReceiptCopyType.CUSTOMER,
    var autoPrint: Boolean = false,
    var settingsAction: String? = null,
    var settingsRequestCode: Int? = null,
): Serializable
