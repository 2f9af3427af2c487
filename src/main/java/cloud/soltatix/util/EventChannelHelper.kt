/*
 * Wraps a Flutter EventChannel so native code can push events to a Dart listener, and the stream
 * handler holds the sink only between listen and cancel.
 */
package cloud.soltatix.util

import android.os.Handler
import android.os.Looper

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel

class EventChannelHelper(messenger: BinaryMessenger, name: String) {
    private var eventChannel: EventChannel? = null

    private var eventSink: EventChannel.EventSink? = null

    init {
        eventChannel = EventChannel(messenger, name)
        eventChannel?.setStreamHandler(
            object : EventChannel.StreamHandler {
                override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
                    eventSink = events
                }

                override fun onCancel(arguments: Any?) {
                    eventSink = null
                }
            }
        )
    }

    fun emit(event: Any) {
        val mainHandler = Handler(Looper.getMainLooper())
        // Events are posted to the main looper, where Flutter expects sink calls, and if no
        // listener exists when the post runs the event is dropped.
        mainHandler.post {
            eventSink?.success(event)
        }
    }

    fun close() {
        eventChannel = null;
        eventSink = null;
    }
}
