/*
 * Names the three kinds of terminal connection as fixed constants.
 */
package com.melvavik.ono.common.modules.terminal.enums

enum class ConnectionType {
    BLUETOOTH,
    INTEGRATED,
    CLOUD_INTEGRATION,
}
