/*
 * Declares one LCD alignment constant, LCD_MODE_ALIGNCENTER, with no other alignment values.
 */
package com.melvavik.ono.common.gardazo.service.qpos.enums

enum class OnoQposLcdModeAlign {
    LCD_MODE_ALIGNCENTER
}
