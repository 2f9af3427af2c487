/*
 * Contract for running transactions and handling their receipts. Starting a transaction and
 * reading the current one both return LiveData of DataResult. Follow-up calls take only an id, an
 * index, a signature string or a flag, and return nothing. Receipt sending, fetching and lookups
 * each return their own LiveData of DataResult.
 */
package com.melvavik.shared.data

import android.app.Activity
import androidx.lifecycle.LiveData
import com.melvavik.ono.common.models.TransactionInitiator
import com.melvavik.ono.common.modules.terminal.models.TippingCfg
import com.melvavik.ono.common.modules.transaction.enums.OnoCurrency
import com.melvavik.ono.common.modules.transaction.models.OnoTransactionLookupResult
import com.melvavik.ono.common.modules.transaction.models.Transaction
import com.melvavik.shared.data.api.receipt.SendReceiptRequest
import com.melvavik.shared.data.api.transaction.CoreTransactionLookupResult
import com.melvavik.shared.data.api.transaction.HtmlReceiptResponse
import com.melvavik.shared.data.api.transaction.SendReceiptResponse
import com.melvavik.shared.data.api.transaction.TransactionsLookupResult
import com.melvavik.shared.data.result.DataResult
import com.melvavik.shared.domain.transaction.CancelTransactionObserver

interface TransactionRepository {
    /**
     * tippingCfg defaults to DO_NOT_ASK_FOR_TIP and activity to null. amount is a Long, and
     * metadata may be null.
     */
    fun startTransaction(
        clientTransactionId: String,
        amount: Long,
        currency: OnoCurrency,
        tippingCfg: TippingCfg = TippingCfg.DO_NOT_ASK_FOR_TIP,
        transactionInitiator: TransactionInitiator,
        metadata: Map<String, String>?,
        activity: Activity? = null
    ): LiveData<DataResult<Transaction>>

    fun getTransaction(): LiveData<DataResult<Transaction>>

    fun retryTransactionAuth(clientTransactionId: String)

    fun getEMVApplicationList(): List<String>

    fun selectEMVApplication(index: Int)

    fun voidRejectTransaction(clientTransactionId: String)

    /**
     * Unlike the other receipt calls, this one takes a whole request object rather than an id.
     */
    fun sendReceipt(requestParams: SendReceiptRequest): LiveData<DataResult<SendReceiptResponse>>

    fun fetchReceipt(transactionId: String): LiveData<DataResult<CoreTransactionLookupResult>>

    /**
     * DataResult's data is nullable, so a result can still carry no transaction.
     */
    fun lookupLastTransaction(transactionId: String): LiveData<DataResult<OnoTransactionLookupResult>>

    fun lookupIntegratorTransactions(
        receiptNumber: String
    ): LiveData<DataResult<TransactionsLookupResult>>

    fun fetchHtmlReceipt(transactionId: String): LiveData<DataResult<HtmlReceiptResponse>>

    fun submitSignature(signature: String)

    fun startRepoListener(startListener: Boolean)

    /**
     * The parameter is nullable, so passing null is accepted.
     */
    fun setCancelTransactionObserver(observer: CancelTransactionObserver?)

    /**
     * remote is passed as a plain flag, and the call returns nothing; any outcome has to come
     * through another channel, such as the observer set above.
     */
    fun cancelTransaction(remote: Boolean)
}
