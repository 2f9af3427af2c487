/*
 * Passes a transaction client id to the repository's void-reject call and returns nothing; no
 * retry state is kept here.
 */
package com.melvavik.shared.domain.transaction

import com.melvavik.shared.data.TransactionRepository
import com.melvavik.shared.domain.common.UseCase

class QuitRetryingAuthUseCase(
        private val repository: TransactionRepository
): UseCase<String, Unit>() {
    override fun execute(transactionClientId: String) {
        repository.voidRejectTransaction(transactionClientId)
    }
}
