/*
 * Picks which boolean the driver sets on the current stored transaction.
 */
package com.melvavik.ono.common.persist

enum class StoredTransactionFlags {
    STATELESS,
    CLOUD
}
