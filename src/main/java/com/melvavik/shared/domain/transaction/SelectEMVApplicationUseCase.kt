/*
 * Passes the chosen EMV application, as an integer, to the repository; the return only forwards
 * the repository's Unit.
 */
package com.melvavik.shared.domain.transaction

import com.melvavik.shared.data.TransactionRepository
import com.melvavik.shared.domain.common.UseCase

open class SelectEMVApplicationUseCase(private val repository: TransactionRepository) : UseCase<Int, Unit>() {
    override fun execute(parameters: Int) {
        return repository.selectEMVApplication(parameters)
    }
}
