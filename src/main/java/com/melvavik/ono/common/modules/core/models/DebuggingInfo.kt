/*
 * Bundles the state of one transaction attempt and flattens it into a single string-keyed map for
 * debug reporting. That state is the timeline, processor and transaction, plus an optional
 * terminal, config and error. The map is rebuilt on every read of mappedDebugData, so occurredAt
 * records the time of that read, not of construction.
 */
package com.melvavik.ono.common.modules.core.models

import com.melvavik.ono.common.logging.Logger
import com.melvavik.ono.common.models.DateTime
import com.melvavik.ono.common.modules.terminal.enums.ConnectionType
import com.melvavik.ono.common.modules.terminal.enums.TerminalModel
import com.melvavik.ono.common.modules.terminal.enums.TerminalState
import com.melvavik.ono.common.modules.terminal.models.Terminal
import com.melvavik.ono.common.modules.terminal.models.TerminalConfig
import com.melvavik.ono.common.modules.timing.ActivityTimeline
import com.melvavik.ono.common.modules.transaction.enums.PaymentProcessor
import com.melvavik.ono.common.modules.transaction.models.ATransaction
import com.melvavik.ono.common.modules.transaction.models.TransactionError

data class DebuggingInfo(
    val timeline: ActivityTimeline,
    val paymentProcessor: PaymentProcessor,
    val transaction: ATransaction,
    val terminal: Terminal?,
    val summarizedTiming: Map<String, Double>,
    val terminalConfig: TerminalConfig?,
    val transactionError: TransactionError?
) {

    /**
     * Map plus lets later maps win on key clashes: summarizedTiming overrides
     * Logger.globalMetadata, and the fixed keys below override both.
     */
    val mappedDebugData: Map<String, Any?>
        get() {
        // A non-null Logger.componentSuffix is used as is; otherwise the source comes from the
        // terminal, and a null terminal gives UNLINKED_POS_APP.
        val dataSource = Logger.componentSuffix
            ?: (
                terminal?.let {
                    if (terminal.state == TerminalState.DISCONNECTED) {
                        "UNLINKED_POS_APP"
                    } else {
                        // BLUE_PAD55 models and cloud-integration terminals report plain POS_APP;
                        // any other connected terminal puts its connection type's string form in
                        // front, as in TYPE_POS_APP.
                        if (terminal.model == TerminalModel.BLUE_PAD55 || terminal.connectionType == ConnectionType.CLOUD_INTEGRATION) {
                            "POS_APP"
                        } else {
                            "${terminal.connectionType}_POS_APP"
                        }
                    }
                } ?: "UNLINKED_POS_APP"
                )

        // Absent terminal, config or error still yield their keys, mapped to null.
        return Logger.globalMetadata + summarizedTiming + mapOf(
            "dataSource" to dataSource,
            "transactionState" to transaction.state.name.lowercase(),
            "transactionCreated" to transaction.createdTime,
            "occurredAt" to DateTime().currentWithISO8601(),
            "internalDescription" to transaction.internalDescription(),
            "userDescription" to transaction.userDescription(),
            "timeline" to timeline.getTimelineDebugInfo(),
            "paymentProcessor" to paymentProcessor.name,
            "transaction" to transaction.transactionDebugInfo,
            "accessory" to terminal?.getTerminalDebugInfo(),
            "terminalConfig" to terminalConfig?.toMap(),
            "transactionError" to transactionError?.toMap()
        )
    }
}
