/*
 * Asks the reader for card status reporting using the given flag, then registers the service's
 * handler for card status change events on the same client.
 */
package com.melvavik.ono.android.miura.service

import com.dallemex.miuralibrary.MpiClient
import com.dallemex.miuralibrary.enums.InterfaceType

internal class CardStatusLambda(private val status: Boolean, private val service: MiuraSDKService) :
  (MpiClient) -> Unit {
  override fun invoke(it: MpiClient) {
    it.cardStatus(
      InterfaceType.MPI,
      status,
      false,
      true,
      true,
      true,
    )
    it.mpiEvents.CardStatusChanged.register(service.cardStatusChanged)
  }
}
