/*
 * The first five names are read from OnoQposError entry names, so renaming an entry there changes
 * the string here; for example, DEVICE_BUSY is the text DEVICE_BUSY. The last three are literals
 * with no matching enum entry.
 */
package com.melvavik.ono.common.gardazo.service.qpos

import com.melvavik.ono.common.gardazo.service.qpos.enums.OnoQposError

/**
 * Error names carried by GardazoActions.QposError: the reader's errors by their OnoQposError name,
 * and the command queue's own failures.
 */
object QposConstants {
    val DEVICE_RESET = OnoQposError.DEVICE_RESET.name
    val DEVICE_BUSY = OnoQposError.DEVICE_BUSY.name
    val TIMEOUT = OnoQposError.TIMEOUT.name
    val CMD_TIMEOUT = OnoQposError.CMD_TIMEOUT.name
    val APP_SELECT_TIMEOUT = OnoQposError.APP_SELECT_TIMEOUT.name
    const val QPOS_SERVICE_BUSY = "QPOS_SERVICE_BUSY"
    const val QPOS_START_TIMEOUT = "QPOS_START_TIMEOUT"
    const val QPOS_EXECUTION_TIMEOUT = "QPOS_EXECUTION_TIMEOUT"
}
