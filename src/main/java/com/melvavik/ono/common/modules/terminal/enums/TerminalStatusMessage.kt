/*
 * Holds translatable status texts, each a lookup key plus an English default, grouped into
 * connection, busy and update phases. It also builds the localised progress line for one step of a
 * multi-part update from an AvailableUpdate.
 */
package com.melvavik.ono.common.modules.terminal.enums

import com.melvavik.ono.common.localisation.Localise
import com.melvavik.ono.common.models.Translatable
import com.melvavik.ono.common.modules.terminal.models.AvailableUpdate

object TerminalStatusMessage {
    val CONNECTED = Translatable("onoSDK_connected", "Connected")
    val DISCONNECTED = Translatable("onoSDK_disconnected", "Disconnected")

    /**
     * Separates a running transaction from a status check so each busy cause has its own text.
     */
    object Busy {
        val PROCESSING_TRANSACTION = Translatable("onoSDK_busy_processing", "Busy processing a transaction")
        val CHECKING_TERMINAL_STATUS = Translatable("onoSDK_busy_terminal_status_check", "Busy checking terminal status")
    }

    object UpdateMessages {
        val PROCESSING_UPDATES = Translatable("onoSDK_update_processing", "Processing update...")
        val DOWNLOADING_UPDATES = Translatable("onoSDK_update_downloading", "Downloading update...")
        val COPYING_UPDATES = Translatable("onoSDK_update_transferring", "Transferring update...")
        val INSTALLING_UPDATES = Translatable("onoSDK_update_installing", "Installing update...")

        /**
         * Passes the index, the total and the given message to the template in that order. A null
         * index or total becomes 1, so index null with total 3 gives the arguments "1", "3" and
         * the message.
         */
        fun getUpdatingMessage(message: String, availableUpdate: AvailableUpdate): String? {
            val updateIndex = availableUpdate.updateIndex ?: 1
            val totalUpdates = availableUpdate.totalUpdates ?: 1
            return Localise.string(
                key = "onoSDK_update_message",
                defaultString = """
                    Performing update %s of 
                    %s
                    Please be patient, updates can take up to 5 minutes to complete
                """.trimIndent(),
                listOf(updateIndex.toString(), totalUpdates.toString(), message)
            )
        }
    }
}
