/*
 * Code elsewhere uses these entries by name. QposConstants reads TIMEOUT, CMD_TIMEOUT,
 * DEVICE_RESET, DEVICE_BUSY and APP_SELECT_TIMEOUT through name, so renaming one changes the error
 * string.
 */
package com.melvavik.ono.common.gardazo.service.qpos.enums

/**
 * Errors reported by the QPOS reader.
 */
enum class OnoQposError {
    TIMEOUT,
    MAC_ERROR,
    CMD_TIMEOUT,
    CMD_NOT_AVAILABLE,
    DEVICE_RESET,
    UNKNOWN,
    DEVICE_BUSY,
    INPUT_OUT_OF_RANGE,
    INPUT_INVALID_FORMAT,
    INPUT_ZERO_VALUES,
    INPUT_INVALID,
    CASHBACK_NOT_SUPPORTED,
    CRC_ERROR,
    COMM_ERROR,
    WR_DATA_ERROR,
    EMV_APP_CFG_ERROR,
    EMV_CAPK_CFG_ERROR,
    APDU_ERROR,
    APP_SELECT_TIMEOUT,
    ICC_ONLINE_TIMEOUT,
    AMOUNT_OUT_OF_LIMIT
}
