/*
 * Fetches one page of available cloud terminals for a model filter and keeps asking the service
 * for the next page while each page comes back full. Each page goes to the caller's onSuccess and
 * to the service listener. Failures go to onFailure and to the service's error handling. Task
 * timing begins before the request and ends on either outcome.
 */
package com.melvavik.ono.common.cloud.client.api

import com.melvavik.cloud.payments.client.api.v1.ListTerminalsResponse
import com.melvavik.cloud.payments.client.api.v1.TerminalModel as CloudTerminalModel
import com.melvavik.cloud.payments.client.pos.PosDeviceClient
import com.melvavik.ono.common.cloud.client.CloudClientUtils
import com.melvavik.ono.common.modules.terminal.enums.TerminalModel
import com.melvavik.ono.common.modules.timing.enums.ActivityTaskName

class ListPagedAvailableTerminalsBlock(
    private val client: PosDeviceClient,
    private val terminalModel: TerminalModel?,
    private val service: CloudClientApiService,
    private val pageNo: Int,
    private val pageSize: Int,
    private val onSuccess: ((ListTerminalsResponse) -> Unit)?,
    private val onFailure: ((Throwable) -> Unit)?
) {
    suspend operator fun invoke() {
        try {
            // A given model is converted to its cloud enum and used as the only filter; with no
            // model, the three listed cloud models are queried together.
            val cloudTerminalModels = terminalModel?.let {
                listOf<CloudTerminalModel>(CloudClientUtils.fromOnoTerminalModel(it))
            } ?: listOf(
                CloudTerminalModel.NEO_TOUCH,
                CloudTerminalModel.KHUMO,
                CloudTerminalModel.KHUMO_PRINT
            )

            val filteredTerminalModels = cloudTerminalModels.filter { it !== CloudTerminalModel.TERMINAL_MODEL_UNSPECIFIED }
            // If removing the unspecified model leaves nothing, for example when the conversion
            // returns it, the block returns without logging the task or calling either callback.
            if (filteredTerminalModels.isEmpty()) return

            service.listener.logTaskBegin(ActivityTaskName.LIST_AVAILABLE_TERMINALS_REQUEST)

            client.listTerminals(pageNo, pageSize, *filteredTerminalModels.toTypedArray(), includeState = true)
                .onSuccess {
                    // With pageSize 20, a page of 20 requests pageNo + 1 and a page of 7 ends the
                    // chain; a total that is an exact multiple of 20 ends on an empty page. The
                    // next request is started before this page reaches the listener.
                    onSuccess?.invoke(it)
                    // A full page means more terminals may follow
                    if (it.terminals.size == pageSize) service.listPagedAvailableTerminals(
                        pageNo + 1,
                        pageSize,
                        terminalModel,
                        onSuccess,
                        onFailure
                    )
                    service.listener.onAvailableCloudTerminals(it)
                    service.listener.logTaskEnd(ActivityTaskName.LIST_AVAILABLE_TERMINALS_REQUEST)
                }
                .onFailure {
                    onFailure?.invoke(it)
                    service.listener.logTaskEnd(ActivityTaskName.LIST_AVAILABLE_TERMINALS_REQUEST)
                    // The service's error handling decides whether the logging callback runs;
                    // onFailure and the task end have already happened.
                    service.handleErrors(it) { _ ->
                        service.logClientError("Terminal fetch failed", it)
                    }
                }
        } catch (t: Throwable) {
            service.logClientError("Unexpected error", t)
        }
    }
}
