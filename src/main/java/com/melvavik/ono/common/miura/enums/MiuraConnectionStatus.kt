/*
 * Lists the stages of a reader connection, from connecting through a series of device queries to
 * connected, plus the disconnecting and failed states.
 */
package com.melvavik.ono.common.miura.enums

enum class MiuraConnectionStatus {
    CONNECTING,
    GET_DEVICE_CAPABILITIES,
    FETCHING_P2PE_STATUS_INFO,
    GET_PED_CONFIG_INFO,
    GET_BATTERY_STATUS,
    GET_TERMINAL_SOFTWARE_INFO,
    CONNECTED,

    DISCONNECTING,

    CONNECTION_FAILED;
    /**
     * Steps for MiuraConnectionStatus that happen while connecting
     */
    companion object {
        /**
         * Holds every value declared before CONNECTED, so CONNECTED, DISCONNECTING and
         * CONNECTION_FAILED are not in the set.
         */
        val connectingSteps = setOf(
            CONNECTING,

            GET_DEVICE_CAPABILITIES,
            FETCHING_P2PE_STATUS_INFO,
            GET_PED_CONFIG_INFO,
            GET_BATTERY_STATUS,
            GET_TERMINAL_SOFTWARE_INFO
        )
    }
}
