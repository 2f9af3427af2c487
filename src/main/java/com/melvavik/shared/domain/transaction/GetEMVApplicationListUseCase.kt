/*
 * Returns the repository's list of EMV application strings synchronously, with no input, passing
 * the list through unchanged.
 */
package com.melvavik.shared.domain.transaction

import com.melvavik.shared.data.TransactionRepository
import com.melvavik.shared.domain.common.UseCase

open class GetEMVApplicationListUseCase(private val repository: TransactionRepository) : UseCase<Unit, List<String>>() {
    override fun execute(parameters: Unit): List<String> {
        return repository.getEMVApplicationList()
    }
}
