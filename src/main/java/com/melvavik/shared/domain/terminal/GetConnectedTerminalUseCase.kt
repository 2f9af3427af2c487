/*
 * Exposes the connected terminal as LiveData. execute fetches the repository's LiveData of
 * DataResult<Terminal> and forwards its updates into the inherited result. clearObservers later
 * detaches that source and resets result, so it only has an effect once execute has run.
 */
package com.melvavik.shared.domain.terminal

import androidx.lifecycle.LiveData

import com.melvavik.ono.common.modules.terminal.models.Terminal
import com.melvavik.shared.data.TerminalRepository
import com.melvavik.shared.data.result.DataResult
import com.melvavik.shared.data.result.failed
import com.melvavik.shared.data.result.isLoading
import com.melvavik.shared.data.result.succeeded
import com.melvavik.shared.domain.common.MediatorUseCase

class GetConnectedTerminalUseCase(
    private val repository: TerminalRepository
) : MediatorUseCase<Unit, Terminal>() {
    lateinit var dataResult: LiveData<DataResult<Terminal>>

    override fun execute(parameters: Unit) {
        dataResult = repository.getConnectedTerminal()

        // The source is attached only when the repository LiveData has no active observers;
        // otherwise result gets no updates from this call.
        if (!dataResult.hasActiveObservers()) {
            result.addSource(dataResult) {
                if (it != null) {
                    // Succeeded, loading and failed results are copied to result unchanged, and a
                    // null value is ignored.
                    if (it.succeeded) this.result.value = it
                    if (it.isLoading) this.result.value = it
                    if (it.failed) this.result.value = it
                }
            }
        }
    }

    override fun clearObservers() {
        // Guards against reading the lateinit field before execute has assigned it.
        if (::dataResult.isInitialized) {
            result.removeSource(dataResult)
            result.value = DataResult()
        }
    }
}
