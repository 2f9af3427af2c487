/*
 * Switches off the repository listener by passing false to startRepoListener, the same call the
 * start use case makes with true.
 */
package com.melvavik.shared.domain.transaction

import com.melvavik.shared.data.TransactionRepository
import com.melvavik.shared.domain.common.UseCase

class StopTransactionListenerUseCase (private val repository: TransactionRepository) : UseCase<Unit, Unit>() {
    override fun execute(parameters: Unit) {
       repository.startRepoListener(false)
    }
}
