/*
 * Each transaction state supplies its name and a postToCoreApprovedApi flag.
 */
package com.melvavik.ono.common.modules.transaction.enums

/**
 * A transaction's state; [TransactionState] holds them.
 */
interface ATransactionState {
    val postToCoreApprovedApi: Boolean
    val name: String
}
