/*
 * Fourteen update outcomes: UPDATE_SUCCESS, UPDATING and USB_RECONNECTING alongside error and
 * power conditions; ordinals follow declaration order, so reordering changes them.
 */
package com.melvavik.ono.common.gardazo.service.qpos.enums

enum class OnoQposUpdateInformationResult{
    UPDATE_SUCCESS,
    UPDATE_FAIL,
    UPDATE_PACKET_VEFIRY_ERROR,
    UPDATE_PACKET_LEN_ERROR,
    UPDATE_LOWPOWER,
    UPDATING,
    USB_RECONNECTING,
    UPDATE_CMD_ERROR,
    UPDATE_SIGNATURE_ERROR,
    UPDATE_FRAME_LENGTH_ERROR,
    UPDATE_DATA_FORMAT_ERROR,
    UPDATE_WRITE_VALUE_ERROR,
    UPDATE_NOT_FINISH,
    UPDATE_PLEASE_PLUG_INTO_POWER,

}
