// Stand-in for the Flutter embedding (io.flutter, not served by any registry): the members this app calls.
package io.flutter.plugin.common;

import android.util.Log;

/**
 * A stream of events to Dart: Dart's "listen" and "cancel" method calls reach the StreamHandler, and
 * each event goes to Dart as a success or error envelope on the channel (an empty message ends it).
 */
public final class EventChannel {
    private static final String TAG = "EventChannel#";
    private final BinaryMessenger messenger;
    private final String name;
    private final MethodCodec codec;

    public EventChannel(BinaryMessenger messenger, String name) {
        this(messenger, name, StandardMethodCodec.INSTANCE);
    }

    public EventChannel(BinaryMessenger messenger, String name, MethodCodec codec) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    public void setStreamHandler(StreamHandler handler) {
        if (handler == null) {
            messenger.setMessageHandler(name, null);
            return;
        }
        final EventSink[] active = new EventSink[1];
        messenger.setMessageHandler(name, (message, reply) -> {
            MethodCall call = codec.decodeMethodCall(message);
            if (call.method.equals("listen")) {
                if (active[0] != null) {
                    try {
                        // The old sink is still the active one while onCancel runs, so events it
                        // sends then still reach Dart. Flutter installs the new sink first, so
                        // those events are dropped.
                        handler.onCancel(null);
                    } catch (RuntimeException e) {
                        Log.e(TAG + name, "Failed to close existing event stream", e);
                    }
                }
                EventSink sink = new EventSink() {
                    private boolean ended;

                    @Override
                    public void success(Object event) {
                        if (ended || active[0] != this) return;
                        messenger.send(name, codec.encodeSuccessEnvelope(event));
                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                        if (ended || active[0] != this) return;
                        messenger.send(name, codec.encodeErrorEnvelope(errorCode, errorMessage, errorDetails));
                    }

                    @Override
                    public void endOfStream() {
                        if (ended || active[0] != this) return;
                        ended = true;
                        messenger.send(name, null);
                    }
                };
                active[0] = sink;
                try {
                    handler.onListen(call.arguments, sink);
                    reply.reply(codec.encodeSuccessEnvelope(null));
                } catch (RuntimeException e) {
                    active[0] = null;
                    Log.e(TAG + name, "Failed to open event stream", e);
                    reply.reply(codec.encodeErrorEnvelope("error", e.getMessage(), null));
                }
            } else if (call.method.equals("cancel")) {
                if (active[0] == null) {
                    reply.reply(codec.encodeErrorEnvelope("error", "No active stream to cancel", null));
                    return;
                }
                active[0] = null;
                try {
                    handler.onCancel(call.arguments);
                    reply.reply(codec.encodeSuccessEnvelope(null));
                } catch (RuntimeException e) {
                    Log.e(TAG + name, "Failed to close event stream", e);
                    reply.reply(codec.encodeErrorEnvelope("error", e.getMessage(), null));
                }
            } else {
                reply.reply(null);
            }
        });
    }

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    public interface EventSink {
        void success(Object event);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void endOfStream();
    }
}
