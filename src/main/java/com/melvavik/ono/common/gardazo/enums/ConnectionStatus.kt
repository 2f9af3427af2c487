/*
 * Enumerates eight connection states, from INITIALIZING through SETTING_BUZZER_STATUS.
 */
package com.melvavik.ono.common.gardazo.enums

/// Connection status
enum class ConnectionStatus {
    INITIALIZING,
    SETTING_SHUTDOWN,
    GETTING_ID,
    GETTING_INFO,
    QUICK_RESET,
    GETTING_EMV_CONFIG_VERSION,
    DISCONNECTING,
    SETTING_BUZZER_STATUS;
}
