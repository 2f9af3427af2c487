package com.melvavik.payments.sdk.data.params

import android.graphics.Bitmap
import com.melvavik.payments.sdk.data.enums.TransactionType
import com.melvavik.payments.sdk.data.result.PrintResult
import com.melvavik.payments.sdk.data.result.PrinterStatus
import java.io.Serializable

/**
 * # PrintParameters
 *
 * Data class representing the parameters required to initiate
 * a print transaction.
 *
 * ---
 */
data class PrintParameters(
    val clientTransactionId: String,
    val printerConfig: PrinterConfig,
    val merchantInfo: MerchantInfo,
    val transactionType: TransactionType,
    @Transient var signature: Bitmap?,
    @Transient val printerStatusListener: ((PrinterStatus) -> Unit)? = null,
    @Transient val printResultListener: ((PrintResult) -> Unit)? = null,
    val metadata: Map<String, String>?
) : Serializable
