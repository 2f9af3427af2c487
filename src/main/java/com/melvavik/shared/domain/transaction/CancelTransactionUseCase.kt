/*
 * Hands a transaction cancellation to the repository, passing the caller's Boolean flag through
 * unchanged and returning nothing.
 */
package com.melvavik.shared.domain.transaction

import com.melvavik.shared.data.TransactionRepository
import com.melvavik.shared.domain.common.UseCase

open class CancelTransactionUseCase(
    private val repository: TransactionRepository
) : UseCase<Boolean, Unit>() {
    override fun execute(parameters: Boolean) {
        repository.cancelTransaction(parameters)
    }
}
