/*
 * Turns on the repository's printer-status listener; each execute makes the same call with
 * startListening set to true.
 */
package com.melvavik.shared.domain.printing

import com.melvavik.shared.data.PrintingRepository
import com.melvavik.shared.domain.common.UseCase

open class StartPrintingListenerUseCase(private val repository: PrintingRepository) : UseCase<Unit, Unit>() {

    override fun execute(parameters: Unit) {
        repository.setPrinterStatusListener(startListening = true)
    }
}
