/*
 * GardazoActions.QposTransactionResult carries these values, and it may carry null instead. The
 * enum holds no logic, so the code that handles that action decides what each outcome leads to.
 */
package com.melvavik.ono.common.gardazo.service.qpos.enums

/**
 * Outcomes of a trade reported by the QPOS reader.
 */
enum class OnoQposTransactionResult {
    APPROVED,
    TERMINATED,
    DECLINED,
    CANCEL,
    CAPK_FAIL,
    NOT_ICC,
    SELECT_APP_FAIL,
    DEVICE_ERROR,
    CARD_NOT_SUPPORTED,
    MISSING_MANDATORY_DATA,
    CARD_BLOCKED_OR_NO_EMV_APPS,
    INVALID_ICC_DATA,
    FALLBACK,
    NFC_TERMINATED,
    CARD_REMOVED,
    TRADE_LOG_FULL,
    CARD_BLOCKED,
    APP_BLOCKED,
    CONTACTLESS_TRANSACTION_NOT_ALLOW
}
