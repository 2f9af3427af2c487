/*
 * Adapts MiuraSDKService's listener to a (String) -> Unit callback by forwarding each call to
 * onAbortTransaction.
 */
package com.melvavik.ono.android.miura.service

// Lambda to handle onAbortTransaction
internal class AbortTransactionLambda(private val service: MiuraSDKService) : (String) -> Unit {
  /**
   * The String argument is not read; any value triggers the abort callback.
   */
  override fun invoke(it: String) {
    service.listener.onAbortTransaction()
  }
}
