/*
 * The reader-facing code and the code that reads these maps share these keys, so a key spelled
 * here must match the string in the maps the reader returns.
 */
package com.melvavik.ono.common.gardazo.service

/**
 * Keys of the maps the QPOS reader answers with (id and info), and the model name it reports.
 */
object GardazoConstants {
    const val QPOS_ID = "posId"
    const val QPOS_MODEL = "QPOS"
    const val FIRMWARE_VERSION = "firmwareVersion"
    const val HARDWARE_VERSION = "hardwareVersion"
    const val BOOTLOADER_VERSION = "bootloaderVersion"
    const val BATTERY_PERCENTAGE = "batteryPercentage"
    const val IS_CHARGING = "isCharging"
}
