/*
 * Shows centred text on the reader and reports the result through one of two callbacks. Both
 * callbacks receive the same centred string that was sent, chosen by whether displayText returned
 * true or false.
 */
package com.melvavik.ono.android.miura.service

import com.dallemex.miuralibrary.MpiClient
import com.dallemex.miuralibrary.enums.InterfaceType
import com.melvavik.ono.common.miura.models.OnoMiuraText

/** Lambda to handle displaying Miura Text */
internal class DisplayTextLambda(
  private val miuraText: OnoMiuraText,
  private val onSuccess: (String) -> Unit,
  private val onError: (String) -> Unit
) : (MpiClient) -> Unit {
  override fun invoke(it: MpiClient) {
    if (
      it.displayText(
        InterfaceType.MPI,
        miuraText.toCenteredText(),
        true,
        true,
        true,
      )
    ) {
      onSuccess(miuraText.toCenteredText())
    } else {
      onError(miuraText.toCenteredText())
    }
  }
}
