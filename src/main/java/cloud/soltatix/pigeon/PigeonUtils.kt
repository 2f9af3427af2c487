// Pigeon (v22) Kotlin code for the Dart package munch_hardware, in the form Pigeon generates it
// (the Dart definitions are not in this repository). See also: https://pub.dev/packages/pigeon

package cloud.soltatix.pigeon

import android.util.Log

/** Helpers of the generated Pigeon APIs (BiometricsApi, toolbox.ToolboxApi). */
internal object PigeonUtils {

  /**
   * Used when a send gets back something other than a list; the details are left empty.
   */
  fun createConnectionError(channelName: String): FlutterError {
    return FlutterError("channel-error",  "Unable to establish connection on channel: '$channelName'.", "")}

  fun wrapResult(result: Any?): List<Any?> {
    return listOf(result)
  }

  /**
   * A FlutterError keeps its own code, message and details. Any other Throwable becomes its simple
   * class name, toString() and its cause plus stack trace. Example: IllegalStateException("busy")
   * gives "IllegalStateException" and "java.lang.IllegalStateException: busy".
   */
  fun wrapError(exception: Throwable): List<Any?> {
    return if (exception is FlutterError) {
      listOf(
        exception.code,
        exception.message,
        exception.details
      )
    } else {
      listOf(
        exception.javaClass.simpleName,
        exception.toString(),
        "Cause: " + exception.cause + ", Stacktrace: " + Log.getStackTraceString(exception)
      )
    }
  }
}
