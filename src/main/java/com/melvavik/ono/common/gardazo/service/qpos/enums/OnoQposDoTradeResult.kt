/*
 * Ten trade outcomes, including NONE, several failure cases and three separate NFC results.
 */
package com.melvavik.ono.common.gardazo.service.qpos.enums

enum class OnoQposDoTradeResult {
    NONE,
    MCR,
    ICC,
    NOT_ICC,
    BAD_SWIPE,
    NO_RESPONSE,
    NO_UPDATE_WORK_KEY,
    NFC_ONLINE,
    NFC_OFFLINE,
    NFC_DECLINED
}
