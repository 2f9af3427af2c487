/*
 * Turns off the printing repository's printer status listener by passing false; it takes no input
 * and returns nothing.
 */
package com.melvavik.shared.domain.printing

import com.melvavik.shared.data.PrintingRepository
import com.melvavik.shared.domain.common.UseCase

class StopPrintingListenerUseCase(private val repository: PrintingRepository) :
    UseCase<Unit, Unit>() {
    override fun execute(parameters: Unit) {
        repository.setPrinterStatusListener(false)
    }
}
