/*
 * Starts a purchase transaction on the reader for the given amount and currency code, then reports
 * the result to the service listener.
 */
package com.melvavik.ono.android.miura.service

import com.dallemex.miuralibrary.MpiClient
import com.dallemex.miuralibrary.enums.InterfaceType
import com.dallemex.miuralibrary.enums.TransactionType
import com.melvavik.ono.common.modules.transaction.enums.OnoCurrency

/** Lambda used to handle doEmv logic */
internal class DoEmvLambda(
  private val transactionAmount: Long,
  private val transactionCurrency: OnoCurrency,
  private val service: MiuraSDKService
) : (MpiClient) -> Unit {
  override fun invoke(it: MpiClient) {
    val startTransactionResult =
      it.startTransaction(
        InterfaceType.MPI,
        TransactionType.Purchase,
        transactionAmount.toInt(),
        transactionCurrency.currencyCode
      )
    // On success, the start value goes to onCardInserted. On failure, the library error goes
    // through the service's transaction error mapping before reaching onEMVFailed.
    if (startTransactionResult.isSuccess) {
      service.listener.onCardInserted(startTransactionResult.asSuccess().value)
    } else {
      service.listener.onEMVFailed(
        service.mappedTransactionError(startTransactionResult.asError().error)
      )
    }
  }
}
