package com.melvavik.ono.android.miura.service

// Lambda to handle onAbortTransaction
internal class AbortTransactionLambda2(private val service: MiuraSDKService) : (String) -> Unit {
  /**
   * The incoming text is ignored; every call reports the abort to the listener.
   */
  override fun invoke(it: String) {
    service.listener.onAbortTransaction()
  }
}
