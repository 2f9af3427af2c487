/*
 * Shows a numeric entry screen for a tip and passes the entered amount to the listener in
 * hundredths. Both handled error types throw an exception instead of calling the listener, so
 * whoever invokes this must catch them.
 */
package com.melvavik.ono.android.miura.service

import com.dallemex.miuralibrary.MpiClient
import com.dallemex.miuralibrary.MpiClient.GetNumericDataError
import com.dallemex.miuralibrary.enums.InterfaceType
import com.melvavik.ono.common.utils.Messages
import kotlin.math.roundToInt

// Lambda to handle asking for tip amount
internal class AskForTipAmountLambda(
  private val topLinePromptIndex: Int,
  private val secondLinePromptIndex: Int,
  private val thirdLinePromptIndex: Int,
  private val maxNumIntDigits: Int,
  private val numFractalDigits: Int,
  private val numberPlaceHolder: String,
  private val service: MiuraSDKService
) : (MpiClient) -> Unit {
  override fun invoke(mpiClient: MpiClient) {
    val tipResult =
      mpiClient.getNumericData(
        InterfaceType.MPI,
        false,
        true,
        topLinePromptIndex,
        secondLinePromptIndex,
        thirdLinePromptIndex,
        maxNumIntDigits,
        numFractalDigits,
        numberPlaceHolder,
        null,
        null,
        null,
        null
      )

    if (tipResult.isError) {
      when (tipResult.asError().error) {
        // A cancel throws with a fixed message. An internal error throws a generic tip message
        // with a nested cause naming the machine error.
        GetNumericDataError.UserCancelled -> {
          throw (Exception("The cardholder cancelled the tip amount entry screen"))
        }
        GetNumericDataError.InternalError -> {
          throw (Exception(Messages.Error.GENERIC_TIP_ERROR, Throwable("Card Machine InternalError")))
        }
      }
    }

    val tipValue = tipResult.asSuccess().value.toFloat()
    // The scale is always 100, whatever numFractalDigits is. For example, an entry of 12.5 becomes
    // 1250 after rounding.
    service.listener.tipAmountEntered((tipValue * 100).roundToInt())
  }
}
