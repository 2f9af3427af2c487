/*
 * A coroutine exception handler that forwards any uncaught failure to the service listener, tagged
 * with the command type it was built for.
 */
package com.melvavik.ono.android.miura.service

import com.melvavik.ono.common.miura.service.miura.MiuraCommandType
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

internal class AsyncExceptionHandler(
  private val service: MiuraSDKService,
  private val asyncProcessID: MiuraCommandType
) : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
  override fun handleException(context: CoroutineContext, exception: Throwable) {
    // Sends the localized message when one exists, otherwise the exception's toString, along with
    // the exception itself.
    service.listener.onAsyncProcessException(
      asyncProcessID,
      exception.localizedMessage ?: exception.toString(),
      exception
    )
  }
}
