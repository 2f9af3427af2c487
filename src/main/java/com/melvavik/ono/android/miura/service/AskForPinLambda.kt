/*
 * Runs an online PIN prompt on the card reader and reports the outcome to the service's listener.
 * When invoked with an MpiClient, it sends the amount, the currency code, the track 2 data
 * converted through the service, and a top-line label. A successful result is routed by its result
 * type. A failed result is reported by the error's enum name.
 */
package com.melvavik.ono.android.miura.service

import com.dallemex.miuralibrary.MpiClient
import com.dallemex.miuralibrary.MpiClient.OnlinePinResultType
import com.dallemex.miuralibrary.enums.InterfaceType
import com.dallemex.miuralibrary.enums.OnlinePINError
import com.melvavik.ono.common.miura.OnoMiuraUtils
import com.melvavik.ono.common.miura.models.OnoMiuraCardData
import com.melvavik.ono.common.modules.transaction.enums.OnoCurrency

// Lambda to handle asking for PIN
internal class AskForPinLambda(
  private val transactionAmount: Long,
  private val transactionCurrency: OnoCurrency,
  private val service: MiuraSDKService,
  private val track2Data: OnoMiuraCardData.OnoMiuraTrack2Data,
  private val topLineLabel: String
) : (MpiClient) -> Unit {
  override fun invoke(mpiClient: MpiClient) {
    val onlinePinResult =
      mpiClient.onlinePin(
        InterfaceType.MPI,
        transactionAmount.toInt(),
        transactionCurrency.currencyCode,
        with(service) { track2Data.toTrack2Data() },
        topLineLabel
      )

    // On success, the result type picks a single listener callback. Any type caught by the empty
    // else branch calls no listener at all.
    if (onlinePinResult.isSuccess) {
      val pinResult = onlinePinResult.asSuccess().value
      when (pinResult.mType) {
        OnlinePinResultType.CancelOrTimeout -> {
          service.listener.onPinEntryCancelledOrTimeout()
        }
        OnlinePinResultType.BypassedPinEntry -> {
          service.listener.onByPassPinEntry()
        }
        OnlinePinResultType.PinEnteredOk -> {
          // The PIN block and the KSN must both be present. If either is missing, the listener
          // gets the name of the service's mapped INTERNAL_ERROR and no partial data.
          if (pinResult.PinData != null && pinResult.PinKsn != null) {
            val pinTlv = pinResult.PinData?.let { OnoMiuraUtils.fromBytesToTlv(it) }
            val ksnTlv = pinResult.PinKsn?.let { OnoMiuraUtils.fromBytesToTlv(it) }
            service.listener.onPinDataProvided(pinTlv, ksnTlv)
          } else {
            service.listener.onPinEntryFailed(
              service.mappedPinEntryError(OnlinePINError.INTERNAL_ERROR).name
            )
          }
        }
        else -> {}
      }
    } else {
      // A failed call passes the library error's name as the failure text.
      service.listener.onPinEntryFailed(onlinePinResult.asError().error.name)
    }
  }
}
