/*
 * Starts a payment through the repository, tagged with an initiator built from the stored
 * integrator name and UUID. It forwards the repository's LiveData states into result.
 * clearObservers removes the current source and resets result to an empty DataResult, and does
 * nothing before the first execute.
 */
package com.melvavik.shared.domain.transaction

import androidx.lifecycle.LiveData

import com.melvavik.ono.common.models.TransactionInitiator
import com.melvavik.ono.common.modules.transaction.models.Transaction
import com.melvavik.shared.data.TransactionRepository
import com.melvavik.shared.data.params.PaymentParams
import com.melvavik.shared.data.result.DataResult
import com.melvavik.shared.data.result.failed
import com.melvavik.shared.data.result.isLoading
import com.melvavik.shared.data.result.succeeded
import com.melvavik.shared.domain.common.MediatorUseCase
import com.melvavik.shared.prefs.PreferenceStorage

class StartTransactionUseCase(
    private val repository: TransactionRepository,
    private val preferenceStorage: PreferenceStorage
) : MediatorUseCase<PaymentParams, Transaction>() {


    lateinit var dataResult: LiveData<DataResult<Transaction>>

    override fun execute(parameters: PaymentParams) {
        // Fall back to the SDK itself as initiator when no integrator is configured
        val initiatorName = if(preferenceStorage.integratorName.isBlank()) "PaymentSDK" else preferenceStorage.integratorName
        // A blank stored UUID is sent to the repository as null.
        val initiatorUUID = if(preferenceStorage.integratorUUID.isBlank()) null else preferenceStorage.integratorUUID
        dataResult = repository.startTransaction(parameters.clientTransactionId, parameters.amountInCents, parameters.currency, parameters.tippingCfg, TransactionInitiator(initiatorName, initiatorUUID), parameters.metadata, parameters.activity)
        // The source is attached only when the returned LiveData has no active observers. A
        // LiveData that is already being observed is therefore not added again.
        if (!dataResult.hasActiveObservers()) {
            // Only succeeded, loading or failed values are forwarded, and anything else is
            // dropped. A value that matches several checks is assigned once per match.
            result.addSource(dataResult) { it ->
                if (it.succeeded) {
                    result.value = it
                }
                if (it.isLoading) {
                    result.value = it
                }
                if (it.failed) {
                    result.value = it
                }
            }
        }

    }



    override fun clearObservers() {
        if (::dataResult.isInitialized) {
            dataResult.let { result.removeSource(it) }
            result.value = DataResult()
        }
    }
}
