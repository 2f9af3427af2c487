/*
 * Completes an update by showing the update-complete text on the client held since construction,
 * then telling the listener the update finished.
 */
package com.melvavik.ono.android.miura.service

import com.dallemex.miuralibrary.MpiClient
import com.dallemex.miuralibrary.enums.InterfaceType
import com.melvavik.ono.common.miura.models.OnoMiuraText
import com.melvavik.ono.common.modules.terminal.models.AvailableUpdate

internal class PerformUpdateLambda(
  private val client: MpiClient,
  private val service: MiuraSDKService,
  private val availableUpdate: AvailableUpdate
) : () -> Unit {
  override fun invoke() {
    client.displayText(
      InterfaceType.MPI,
      OnoMiuraText.UPDATE_COMPLETE.toCenteredText(),
      true,
      true,
      true
    )
    // This always reports success with a null third argument, and the return value of displayText
    // is not checked.
    service.listener.onUpdateFinished(availableUpdate, true, null)
  }
}
