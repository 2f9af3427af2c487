/*
 * Passes the given signature string unchanged to the repository's submitSignature, with no
 * validation and no result.
 */
package com.melvavik.shared.domain.transaction

import com.melvavik.shared.data.TransactionRepository
import com.melvavik.shared.domain.common.UseCase

class SubmitSignatureUseCase (private val repository: TransactionRepository) : UseCase<String, Unit>() {
    override fun execute(parameters: String) {
        repository.submitSignature(parameters)
    }
}
