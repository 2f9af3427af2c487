/*
 * Storage key names; the driver uses the same values as literal strings.
 */
package com.melvavik.ono.common.persist

object PersistedDataKeys {
    const val FEATURE_FLAGS = "feature_flags"
    const val CURRENT_TRANSACTION = "current_transaction"
    const val UNRESOLVED_PREFIX = "unresolved_"
    const val LAST_UPDATE_CHECK = "last_update_check"
}
