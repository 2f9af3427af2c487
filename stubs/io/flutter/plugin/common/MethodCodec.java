// Stand-in for the Flutter embedding (io.flutter, not served by any registry): the members this app calls.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

/** Method calls and their result envelopes as bytes. */
public interface MethodCodec {
    ByteBuffer encodeMethodCall(MethodCall methodCall);

    MethodCall decodeMethodCall(ByteBuffer methodCall);

    ByteBuffer encodeSuccessEnvelope(Object result);

    ByteBuffer encodeErrorEnvelope(String errorCode, String errorMessage, Object errorDetails);

    Object decodeEnvelope(ByteBuffer envelope);
}
