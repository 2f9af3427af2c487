/*
 * Sends a refund for one transaction to the refund repository, passing the transaction id and
 * refund request from RefundParams and returning the repository's RefundInfo unchanged.
 */
package com.melvavik.shared.domain.refund

import com.melvavik.shared.data.RefundRepository
import com.melvavik.shared.data.api.refund.RefundInfo
import com.melvavik.shared.data.params.RefundParams
import com.melvavik.shared.domain.common.UseCase

/**
 * Refunds a transaction
 */
class RefundTransactionUseCase(private val repository: RefundRepository) :
    UseCase<RefundParams, RefundInfo>() {

    override fun execute(parameters: RefundParams): RefundInfo {
        return repository.refundTransaction(parameters.transactionId, parameters.request)
    }
}
