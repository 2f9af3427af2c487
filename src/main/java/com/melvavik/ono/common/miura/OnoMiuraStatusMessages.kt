/*
 * Holds the log and error texts used by the card-machine transaction, connection, P2PE and
 * key-injection code. Most members are compile-time string constants. The functions build a
 * message by interpolating their arguments through toString, so a null argument appears as the
 * text "null". ABORTING_TIP_REQUEST alone is a Translatable, pairing a lookup key with default
 * text, rather than a plain string.
 */
package com.melvavik.ono.common.miura

import com.melvavik.ono.common.miura.enums.MiuraConnectionStatus
import com.melvavik.ono.common.miura.enums.OnoMiuraTransactionError
import com.melvavik.ono.common.miura.enums.OnoMiuraTransactionStep
import com.melvavik.ono.common.miura.service.rki.ResponseRkiDataId
import com.melvavik.ono.common.models.Translatable
import com.melvavik.ono.common.modules.transaction.enums.PresentationMode
import com.melvavik.ono.common.store.Action

object OnoMiuraStatusMessages {

    const val NULL_MPI_CLIENT = "Null mpiClient"

    const val ABORTING_TRANSACTION = "Aborting the transaction."

    const val HARD_RESETTING_CARD_MACHINE = "Hard resetting the card machine."

    /**
     * Used when an abort arrives from the reader while the transaction is in its authorizing step,
     * where cancelling is refused.
     */
    const val CANT_CANCEL_AUTHORIZING_TRANSACTION = "abort from the reader not allowed when authorizing the transaction"

    const val INVALID_CARD_DATA_FOR_SWIPE = "the card data was not valid for a swipe transaction. this happens if the card was inserted and is being removed."

    const val DUPLICATE_CARD_DATA = "this is a duplicate CardData event"

    const val CARD_INSERTED_NO_TRANSACTION = "Got a card Inserted event for no transaction, this sometimes happens when there was a cancel event while asking for PIN"

    const val E5_TLV_RESPONSE_FROM_CHIP = "E5 TLV response from CHIP means declined, restart transaction as CHIP/SWIPE"

    /**
     * This is a plain val, not const, so it is set when the object is first initialised and cannot
     * be used where a compile-time constant is required.
     */
    val STARTED_TRAN_WITH_CARD_INSERTED = "The card was already inserted when the transaction was started, that's why card data was received before the start transaction result from the MPI."

    const val TRANSACTION_WILL_CONTINUE_BASED_ON_CARD_DATA = "The CardData will trigger the right transaction step and report the state correctly."

    const val RECEIVED_CARD_DATA_FOR_NO_TRANSACTION_DATA = "Received the card data from the terminal but there's no transaction data present."

    const val NULL_TRANSACTION_DATA_FOR_ACTION = "There's no miura transaction data that can be used to process the provided action."

    const val NOTHING_TO_CANCEL = "There's nothing to cancel"

    /**
     * The error is printed through its toString, so the enum constant's name appears in the text.
     */
    fun transactionErrorButNoTransactionDataPresent(miuraTransactionError: OnoMiuraTransactionError) = "SDK got the OnoMiuraTransaction error $miuraTransactionError but the miura transaction data is null."

    /**
     * The key is kept apart from the default text so the message can be shown in another language;
     * changing the key would break any lookup that uses it.
     */
    val ABORTING_TIP_REQUEST: Translatable =
            Translatable(
                    key = "onoSDK_aborting_tip_request",
                    defaultValue = "Aborting Tip Entry"
            )

    /**
     * Used when card data arrives while a card is already presented; the current step is embedded
     * so the log shows where in the flow it happened.
     */
    fun cardAlreadyPresented(transactionStep: OnoMiuraTransactionStep): String =
            "The card is already presented, current transaction state = $transactionStep"

    const val P2PE_INITIALIZE_IS_FALSE = "P2PE status is not initialized"

    const val P2PE_INITIALIZE_SHOULD_BE_FALSE = "P2PE should not be marked as Initialized after key injection is finished"

    const val P2PE_INITIALIZE_FAILED = "p2peInitialise command returned false"

    const val P2PE_IS_READY = "P2PE is ready"

    const val P2PE_STATUS_NOT_PIN_READY = "P2PE is not ready for PIN encryption"

    const val P2PE_STATUS_NOT_CARD_READY = "P2PE is not ready for card data encryption"

    /**
     * Despite the uppercase name, this is a function; it prefixes the given error text.
     */
    fun KEY_INJECTION_PED_ERROR(error: String): String = "Key Injection Failed: MiuraError = $error"

    // This happens when there's a read timeout waiting for the card machine to respond.
    const val SOCKET_READ_FAILED = "read failed, socket might closed or timeout, read ret: -1"

    const val UNHANDLED_KEY_PRESSED = "Unhandled miura key was pressed"

    /**
     * connectionStatus is nullable and prints as "null" when absent, while the action is shown by
     * its fullName.
     */
    fun connectingMessageIgnored(action: Action, connectionStatus: MiuraConnectionStatus?, expectedConnectionStatus: MiuraConnectionStatus): String =
            "Ignoring action ${action.fullName} because connectionStatus is $connectionStatus but expecting $expectedConnectionStatus"

    fun stepNotAcceptingCardData(transactionStep: OnoMiuraTransactionStep): String =
            "The OnoMiuraTransactionStep($transactionStep) doesn't accept card data"

    /**
     * actual may be null and prints as "null"; expected is always shown.
     */
    fun unexpectedCardPresentationMode(expected: PresentationMode, actual: PresentationMode?): String =
            "The card data was provided via a $actual but then was expected to be provided via $expected"

    /**
     * The file name goes straight into the text, and nothing else is recorded about the failure.
     */
    fun GET_PED_FILE_FAILED(fileName: String): String =
            "Download $fileName from the PED failed"

    fun NULL_DATA_FOR_PED_FILE(dataId: ResponseRkiDataId): String =
            "Rki Server response has NULL data for $dataId"

    /**
     * WRITE_PED_FILE_FAILED and WRITE_PED_FILE_SUCCESS take the same data id, so the outcome of
     * one write can be matched in the log.
     */
    fun WRITE_PED_FILE_FAILED(dataId: ResponseRkiDataId): String =
            "Failed to stream data for $dataId to the PED"

    fun WRITE_PED_FILE_SUCCESS(dataId: ResponseRkiDataId): String =
            "Data for $dataId was streamed to the card machine successfully"

    /**
     * This gives the same wording as NEGATIVE_PED_FILE_SIZE below; the only difference is that
     * this one names the response data id, whereas that one names the file.
     */
    fun SELECT_PED_FILE_FAILED(dataId: ResponseRkiDataId): String =
            "SelectFile command returned pedFileSize less than 0 for $dataId"

    fun NEGATIVE_PED_FILE_SIZE(pedFileName: String): String =
            "SelectFile command returned pedFileSize less than 0 for $pedFileName"

}
