/*
 * Reasons a cancel request can fail; the values carry no data.
 */
package com.melvavik.ono.common.modules.transaction.enums

enum class CancelFailureReason {
    UNDETERMINED,
    NON_CANCELLABLE_STATE,
    CANCEL_NOT_SENT
}
