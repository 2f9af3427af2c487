package com.melvavik.cloud.payments.client.api

import com.melvavik.cloud.payments.client.api.v1.ExecuteTaskRequest
import com.melvavik.cloud.payments.client.api.v1.ListPosTerminalLinksResponse
import com.melvavik.cloud.payments.client.api.v1.ListTasksResponse
import com.melvavik.cloud.payments.client.api.v1.ListTerminalsResponse
import com.melvavik.cloud.payments.client.api.v1.PosDevice
import com.melvavik.cloud.payments.client.api.v1.PosPayment
import com.melvavik.cloud.payments.client.api.v1.PosPaymentRequest
import com.melvavik.cloud.payments.client.api.v1.PosTerminalLink
import com.melvavik.cloud.payments.client.api.v1.TaskExecution
import com.melvavik.cloud.payments.client.api.v1.Terminal
import com.melvavik.cloud.payments.client.api.v1.TerminalModel

/**
 * Use clients to interact with the CloudPaymentsApi. Your client is initialised with the information
 * of a specific POS device, and performs various actions related to that device.
 */
interface PosDeviceApi {
    /**
     * Get the Pos Device for this client.
     */
    suspend fun fetchPosDevice(): Result<PosDevice>
    /**
     * Obtain a paginated list of terminals.
     *
     * @param pageNo if provided, specifies the page to return
     * @param pageSize if provided, specifies the number of items on the page to return
     * @param terminalModel if provided, specifies filters to be applied
     * @param includeState if present, instructs the server whether to include the actual terminal's state
     */
    suspend fun listTerminals(
            pageNo: Int? = null,
            pageSize: Int? = null,
            vararg terminalModel: TerminalModel,
            includeState: Boolean? = null
    ): Result<ListTerminalsResponse>

    /**
     * Links this client's POS device to the terminal; the returned link's UUID is what
     * fetchTerminalLink and disconnectTerminalLink take.
     */
    suspend fun linkToTerminal(terminalUuid: String): Result<PosTerminalLink>

    suspend fun listTerminalLinks(): Result<ListPosTerminalLinksResponse>

    suspend fun fetchTerminal(terminalUuid: String): Result<Terminal>

    suspend fun fetchTerminalLink(posTerminalLinkUuid: String): Result<PosTerminalLink>

    /**
     * Takes a terminal UUID rather than a link UUID, for when only the terminal is known.
     */
    suspend fun fetchTerminalLinkForTerminal(terminalUuid: String): Result<PosTerminalLink>

    suspend fun disconnectTerminalLink(posTerminalLinkUuid: String): Result<PosTerminalLink>

    suspend fun startPosPayment(request: PosPaymentRequest): Result<PosPayment>
    suspend fun cancelPosPayment(posPaymentUuid: String): Result<PosPayment>
    suspend fun fetchPosPayment(posPaymentUuid: String): Result<PosPayment>
    /**
     * Looks a payment up by its request UUID, unlike fetchPosPayment, which takes the payment's
     * own UUID.
     */
    suspend fun queryForPosPayment(requestUuid: String): Result<PosPayment>
    suspend fun executeTask(request: ExecuteTaskRequest) : Result<TaskExecution>
    suspend fun fetchTaskExecution(taskExecutionUuid: String) : Result<TaskExecution>
    /**
     * Lists executions for one request UUID; pageNo and pageSize are optional, as in
     * listTerminals.
     */
    suspend fun listTaskExecutions(requestUuid: String,pageNo: Int? = null,pageSize: Int? = null): Result<ListTasksResponse>
}
