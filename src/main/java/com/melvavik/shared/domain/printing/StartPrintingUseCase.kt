/*
 * Starts a print job through the printing repository and relays its progress into this use case's
 * result. execute unpacks PrintParams, keeps the repository's LiveData in dataResult and adds it
 * as a source of result. clearObservers detaches that same source and resets result, and it does
 * nothing until execute has run once.
 */
package com.melvavik.shared.domain.printing

import androidx.lifecycle.LiveData
import com.melvavik.ono.common.models.OnoMerchantInfo
import com.melvavik.ono.common.modules.print.models.OnoPrintResult
import com.melvavik.ono.common.modules.transaction.models.OnoReceiptInfo
import com.melvavik.shared.data.PrintingRepository
import com.melvavik.shared.data.params.PrintParams
import com.melvavik.shared.data.result.DataResult
import com.melvavik.shared.data.result.failed
import com.melvavik.shared.data.result.isLoading
import com.melvavik.shared.data.result.succeeded
import com.melvavik.shared.domain.common.MediatorUseCase

class StartPrintingUseCase(private val repository: PrintingRepository) :
    MediatorUseCase<PrintParams, OnoPrintResult>() {
    lateinit var dataResult: LiveData<DataResult<OnoPrintResult>>

    override fun execute(parameters: PrintParams) {
        val printRequestId = parameters.printRequestId
        val clientTransactionId = parameters.clientTransactionId
        // Receipt and merchant info are required: a null in either throws NullPointerException
        // before the repository is called.
        val receiptInfo: OnoReceiptInfo = parameters.receiptInfo!!
        val merchantInfo: OnoMerchantInfo = parameters.merchantInfo!!
        val transactionType = parameters.transactionType
        val receiptType = parameters.receiptType
        val signature = parameters.signature
        val metadata = parameters.metadata
        val isDuplicate = parameters.duplicate
        dataResult = repository.startPrint(
            printRequestId, clientTransactionId, receiptInfo, merchantInfo,
            transactionType, receiptType, signature, metadata, isDuplicate
        )

        // The source is attached only when the repository's LiveData has no active observers at
        // this moment.
        if (!dataResult.hasActiveObservers()) {
            result.addSource(dataResult) {
                it?.apply {
                    // Loading, success and failure results are all forwarded unchanged, and a
                    // result matching none of the three is dropped.
                    if (this.succeeded) {
                        this@StartPrintingUseCase.result.value = this
                    }
                    if (this.isLoading) {
                        this@StartPrintingUseCase.result.value = this
                    }
                    if (this.failed) {
                        this@StartPrintingUseCase.result.value = this
                    }
                }
            }
        }
    }

    override fun clearObservers() {
        if (::dataResult.isInitialized) {
            result.removeSource(dataResult)
            // Replaces the last forwarded outcome with an empty DataResult so result no longer
            // holds it.
            result.value = DataResult()
        }
    }

}
