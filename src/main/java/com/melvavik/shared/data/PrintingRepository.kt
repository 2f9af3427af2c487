/*
 * Contract for printer access. Printer status and print outcomes come back as LiveData wrapping
 * DataResult, and setPrinterStatusListener turns status listening on or off with a boolean.
 */
package com.melvavik.shared.data

import android.graphics.Bitmap
import androidx.lifecycle.LiveData
import com.melvavik.ono.common.models.OnoMerchantInfo
import com.melvavik.ono.common.modules.print.enums.OnoPrinterStatus
import com.melvavik.ono.common.modules.print.enums.OnoReceiptType
import com.melvavik.ono.common.modules.print.models.OnoPrintResult
import com.melvavik.ono.common.modules.transaction.enums.TransactionType
import com.melvavik.ono.common.modules.transaction.models.OnoReceiptInfo
import com.melvavik.shared.data.result.DataResult

interface PrintingRepository {
    fun checkPrinterStatus(): LiveData<DataResult<OnoPrinterStatus>>

    /**
     * signature and metadata may be null. duplicate defaults to true when callers omit it.
     */
    fun startPrint(
        printRequestId: String,
        transactionId: String,
        receiptInfo: OnoReceiptInfo,
        merchantInfo: OnoMerchantInfo,
        transactionType: TransactionType,
        receiptType: OnoReceiptType,
        signature: Bitmap?,
        metadata: Map<String, String>?,
        duplicate: Boolean = true
    ): LiveData<DataResult<OnoPrintResult>>

    fun setPrinterStatusListener(startListening: Boolean)
}
