/*
 * Passes the given string to the repository's retry-auth call, keeping no state of its own.
 */
package com.melvavik.shared.domain.transaction

import com.melvavik.shared.data.TransactionRepository
import com.melvavik.shared.domain.common.UseCase

class RetryAuthUseCase(
    private val repository: TransactionRepository
): UseCase<String, Unit>() {
    override fun execute(parameters: String) {
        repository.retryTransactionAuth(parameters)
    }
}
