/*
 * Converts Wire protobuf messages to and from HTTP bodies. Outgoing Wire messages are encoded to
 * bytes under the given content type, and incoming bodies are read whole and decoded by the
 * adapter that ClientApiAdapters.ADAPTER_MAP holds for the expected type.
 */
package com.melvavik.cloud.payments.client.converter

import com.squareup.wire.Message
import com.melvavik.cloud.payments.client.api.v1.ClientApiAdapters
import io.ktor.http.ContentType
import io.ktor.http.content.ByteArrayContent
import io.ktor.http.content.OutgoingContent
import io.ktor.serialization.ContentConverter
import io.ktor.util.toByteArray
import io.ktor.util.reflect.TypeInfo
import io.ktor.utils.io.ByteReadChannel
import java.nio.charset.Charset

internal class ProtobufConverter : ContentConverter {

    override suspend fun serializeNullable(
        contentType: ContentType,
        charset: Charset,
        typeInfo: TypeInfo,
        value: Any?,
    ): OutgoingContent? =
        if (value is Message<*, *>) {
            ByteArrayContent(
                bytes = value.encode(),
                contentType = contentType,
            )
        } else {
            // Returning null tells Ktor this converter does not handle the value.
            null
        }

    /**
     * The whole body is buffered before decoding, and a type with no entry in the adapter map
     * yields null.
     */
    override suspend fun deserialize(charset: Charset, typeInfo: TypeInfo, content: ByteReadChannel): Any? =
        ClientApiAdapters.ADAPTER_MAP[typeInfo.type]?.decode(content.toByteArray())

    companion object {
        val ProtobufContentType = ContentType("application", "x-protobuf")
    }
}
