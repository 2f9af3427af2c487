/*
 * Forwards Timber log calls to the shared Logger in the "paymentSDK" category, passing the tag, or
 * a fallback tag when none is given, as the "tag" entry of the metadata map.
 */
package com.melvavik.shared.dataOno.util

import android.util.Log
import com.melvavik.ono.common.logging.LogLevel
import com.melvavik.ono.common.logging.Logger
import timber.log.Timber

class OnoLoggerTree : Timber.Tree() {

  companion object {
    const val TAG = "PaymentSDK>"
    const val ERROR_TAG = "PaymentSDK> Error>"
  }

  override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
    // Anything above INFO (warn, error, assert) is reported as an error
    if (priority != Log.VERBOSE && priority != Log.DEBUG && priority != Log.INFO) {
      val actualTag = tag ?: ERROR_TAG
      if (t == null) {
        Logger.logMessage(LogLevel.ERROR, message, mapOf("tag" to actualTag), "paymentSDK")
      } else {
        // With a throwable, its message is logged instead of the given message; a throwable whose
        // message is null logs nothing.
        t.message?.let {
          Logger.logMessage(LogLevel.ERROR, it, mapOf("tag" to actualTag), "paymentSDK")
        }
      }
    } else {
      val actualTag = tag ?: TAG
      // VERBOSE is raised to INFO, so only DEBUG stays at DEBUG level.
      when (priority) {
        Log.VERBOSE,
        Log.INFO
        -> Logger.logMessage(LogLevel.INFO, message, mapOf("tag" to actualTag), "paymentSDK")
        else ->
          Logger.logMessage(LogLevel.DEBUG, message, mapOf("tag" to actualTag), "paymentSDK")
      }
    }
  }
}
