// Stand-in for the Flutter embedding (io.flutter, not served by any registry): the members this app calls.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One engine's messenger. The app's side registers its handlers with setMessageHandler and sends to
 * Dart with send. No Dart VM runs here: the Dart side is whoever plays it in-process (the console,
 * tests), through dispatchMessageFromDart and setDartMessageHandler; a message that no Dart handler
 * takes goes to the DartSide set for all engines, and its reply is empty, as for a channel Dart does
 * not listen on.
 */
public class DartExecutor implements BinaryMessenger {
    /** Receives what the app sends to Dart on a channel that has no Dart handler. */
    public interface DartSide {
        void onMessage(DartExecutor executor, String channel, ByteBuffer message);
    }

    private static volatile DartSide dartSide;
    private final Map<String, BinaryMessageHandler> appHandlers = new ConcurrentHashMap<>();
    private final Map<String, BinaryMessageHandler> dartHandlers = new ConcurrentHashMap<>();
    private DartEntrypoint entrypoint;

    public static void setDartSide(DartSide side) {
        dartSide = side;
    }

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    public void executeDartEntrypoint(DartEntrypoint dartEntrypoint) {
        if (entrypoint != null) return;
        entrypoint = dartEntrypoint;
    }

    public DartEntrypoint getEntrypoint() {
        return entrypoint;
    }

    public boolean isExecutingDart() {
        return entrypoint != null;
    }

    /** The bytes of a message as the engine passes them on: a fresh buffer holding what was written. */
    private static ByteBuffer copy(ByteBuffer message) {
        if (message == null) return null;
        ByteBuffer source = message.duplicate();
        // When the position is past zero, the bytes from zero to the position are read; otherwise
        // the whole remaining buffer is read. Flutter takes only the bytes from zero to the
        // position, so there a buffer at position zero is an empty message.
        if (source.position() != 0) source.flip();
        ByteBuffer copy = ByteBuffer.allocateDirect(source.remaining());
        copy.put(source);
        copy.rewind();
        copy.order(ByteOrder.nativeOrder());
        return copy;
    }

    @Override
    public void send(String channel, ByteBuffer message) {
        send(channel, message, null);
    }

    @Override
    public void send(String channel, ByteBuffer message, BinaryReply callback) {
        // A Dart handler and the reply callback run on the sending thread before send returns.
        // Flutter hands the message to the engine and delivers the reply later on the platform
        // thread.
        BinaryMessageHandler handler = dartHandlers.get(channel);
        if (handler != null) {
            handler.onMessage(copy(message), reply -> {
                if (callback != null) callback.reply(copy(reply));
            });
            return;
        }
        DartSide side = dartSide;
        if (side != null) side.onMessage(this, channel, copy(message));
        if (callback != null) callback.reply(null);
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) appHandlers.remove(channel);
        else appHandlers.put(channel, handler);
    }

    /** Whether the app listens on the channel. */
    public boolean hasMessageHandler(String channel) {
        return appHandlers.containsKey(channel);
    }

    /** The Dart side sends a message to the app's handler of the channel; no handler answers empty. */
    public void dispatchMessageFromDart(String channel, ByteBuffer message, BinaryReply callback) {
        BinaryMessageHandler handler = appHandlers.get(channel);
        if (handler == null) {
            callback.reply(null);
            return;
        }
        handler.onMessage(copy(message), reply -> callback.reply(copy(reply)));
    }

    /** The Dart side listens on a channel for what the app sends there. */
    public void setDartMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) dartHandlers.remove(channel);
        else dartHandlers.put(channel, handler);
    }

    /** Which Dart function to run, in which library of which bundle. */
    public static class DartEntrypoint {
        public final String pathToBundle;
        public final String dartEntrypointLibrary;
        public final String dartEntrypointFunctionName;

        public DartEntrypoint(String pathToBundle, String dartEntrypointLibrary, String dartEntrypointFunctionName) {
            this.pathToBundle = pathToBundle;
            this.dartEntrypointLibrary = dartEntrypointLibrary;
            this.dartEntrypointFunctionName = dartEntrypointFunctionName;
        }

        @Override
        public String toString() {
            return "DartEntrypoint( bundle path: " + pathToBundle + ", library: " + dartEntrypointLibrary
                + ", function: " + dartEntrypointFunctionName + " )";
        }
    }
}
