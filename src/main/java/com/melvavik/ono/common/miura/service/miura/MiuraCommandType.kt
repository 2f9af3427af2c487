/*
 * Lists the kinds of Miura operation as IQueueCommandType values for the shared command queue.
 * IMiuraSDKService.displayText and cardStatus each take one as an argument, and the entries carry
 * no data of their own.
 */
package com.melvavik.ono.common.miura.service.miura

import com.melvavik.ono.common.queue.IQueueCommandType

enum class MiuraCommandType : IQueueCommandType {
    CONNECT_TERMINAL,
    DISCONNECT_TERMINAL,
    DELAY_SET_TERMINAL_AVAILABLE,
    START_TRANSACTION,
    DO_EMV,
    PROCESS_ARPC,
    ABORT_TRANSACTION,
    ASK_FOR_PIN,
    GET_BATTERY_STATUS,
    GET_BLUETOOTH_INFO,
    GET_DEVICE_CAPABILITIES,
    GET_P2PE_STATUS,
    GET_PED_CONFIG,
    GET_SOFTWARE_INFO,
    DISPLAY_TEXT,
    IDLE_SESSION,
    TRANSACTION_COMPLETED,
    PERFORM_UPDATE,
    TERMINAL_KEY_INJECTION,
    TERMINAL_GET_P2PE_FILES,
    DO_YOU_WANT_TO_TIP,
    TIP_AMOUNT_ENTRY,
    ENABLE_KEYPAD,
    ENABLE_CARD_DATA_EVENTS,
    UNREGISTER_LISTENERS,
    HARD_RESET
}
