/*
 * Serializable enum with two values, separating a transaction success screen from a failure
 * screen.
 */
package com.melvavik.ono.common.modules.persist.enums

import kotlinx.serialization.Serializable

@Serializable
enum class ShownFinalScreen {
    TX_SUCCESS,

    TX_FAILURE
}
