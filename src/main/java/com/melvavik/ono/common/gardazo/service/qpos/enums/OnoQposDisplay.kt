/*
 * Lists thirteen display states, from PIN entry prompts to card removal, with no data or behaviour
 * attached.
 */
package com.melvavik.ono.common.gardazo.service.qpos.enums

enum class OnoQposDisplay {
    TRY_ANOTHER_INTERFACE,
    PLEASE_WAIT,
    REMOVE_CARD,
    CLEAR_DISPLAY_MSG,
    PROCESSING,
    PIN_OK,
    TRANSACTION_TERMINATED,
    INPUT_PIN_ING,
    MAG_TO_ICC_TRADE,
    INPUT_OFFLINE_PIN_ONLY,
    CARD_REMOVED,
    INPUT_LAST_OFFLINE_PIN,
    MSR_DATA_READY
}
