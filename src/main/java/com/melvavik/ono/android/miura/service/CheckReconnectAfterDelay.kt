package com.melvavik.ono.android.miura.service

import com.dallemex.miuralibrary.MpiClient
import com.dallemex.miuralibrary.enums.InterfaceType
import com.melvavik.ono.common.logging.Logger
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Waits a second and then asks the device for its info to confirm the connection. It calls
 * [reconnectFinished] when the device responds with a valid response. However, if the response is
 * empty, the device is marked as disconnected and [checkReconnect] is called again after
 * [betweenAttemptDelayInSeconds]s with the next attempt, without executing the onDisconnected
 * method.
 */
internal suspend fun MiuraSDKService.checkReconnectAfterDelay(
  mpiClient: MpiClient,
  attempt: Int,
  onReconnect: () -> Unit,
  onDisconnected: () -> Unit
) {
  // Gives the device one second to settle before probing it.
  delay(1000)
  val capability = mpiClient.getDeviceInfo(InterfaceType.MPI)

  if (capability != null) {
    Logger.d(tag, "Device capabilities not null, means connection is solid")
    reconnectFinished(mpiClient, attempt, onReconnect, onDisconnected)
  } else {
    Logger.w(tag, "Device capabilities null, treat as still disconnected")
    // Marked disconnected without calling onDisconnected; the next attempt decides the outcome.
    deviceDisconnected = true
    // Retries in a new coroutine, so this returns at once. For example, a 2-second setting waits
    // 2000 ms.
    GlobalScope.launch {
      delay(betweenAttemptDelayInSeconds * 1000)
      checkReconnect(mpiClient, attempt + 1, onReconnect, onDisconnected)
    }
  }
}
