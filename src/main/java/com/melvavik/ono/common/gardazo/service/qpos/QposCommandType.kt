/*
 * Enumerates QPOS command kinds as IQueueCommandType values for the queue package.
 */
package com.melvavik.ono.common.gardazo.service.qpos

import com.melvavik.ono.common.queue.IQueueCommandType

enum class QposCommandType : IQueueCommandType {
    CONNECT_TERMINAL ,
    DISCONNECT_TERMINAL ,
    SET_BUZZER_STATUS ,
    SET_SHUTDOWN_TIME ,
    DO_TRADE ,
    REQUEST_PIN ,
    SET_TRADE_AMOUNT ,
    DO_EMV_APP ,
    GET_TERMINAL_TIME ,
    EMV_APP_SELECTED ,
    CANCEL_EMV_APP_SELECTION ,
    GET_TERMINAL_INFO ,
    GET_TERMINAL_STATUS ,
    GET_QPOS_ID ,
    GET_NFC_BATCH_DATA ,
    DISPLAY_MESSAGE ,
    CLEAR_MESSAGE ,
    UPDATE_EMV_CONFIG ,
    RETRIEVE_EMV_CONFIG ,
    CHECK_IF_CARD_EXISTS ,
    RESET_TERMINAL ,
    SUBMIT_ARPC ,
    CANCEL_TRADE ,
    QUICK_RESET ,
    GET_KCV,
    /**
     * Each constant's ordinal follows declaration order, so inserting a constant mid-list shifts
     * the ordinals of all later ones.
     */
    INJECT_KEYS,
}
