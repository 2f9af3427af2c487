/*
 * Holds one log entry and renders it as a JSON object, which is also the form it takes under Java
 * serialization. The display timestamp is formatted from timestampMillis at construction.
 * writeObject emits the JSON text bytes in place of default field serialization. readObject parses
 * that text back with Gson into a temporary instance, then copies its values into this object's
 * read-only fields by reflection.
 */
package com.melvavik.ono.android.logging.data

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.melvavik.ono.android.logging.logger.LogDateFormat
import java.io.IOException
import java.io.InputStreamReader
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.ObjectStreamException
import java.io.Serializable
import java.util.Date

class LogMessage(
    internal val logLevel:Int,
    internal val component: String,
    internal val message: String,
    internal val timestampMillis:Long,
    internal val metadata: JsonElement?
) :Serializable {

    /**
     * If formatting the given millis throws, the current time is formatted instead. The timestamp
     * is then always set, but it may disagree with timestampMillis.
     */
    internal val timestamp: String = try {
        LogDateFormat.getInstance().format(timestampMillis)
    } catch (e:Exception) {
        LogDateFormat.getInstance().format(Date())
    }

    /**
     * A null metadata becomes a JSON null under JsonObject.add, so the key is always present.
     */
    override fun toString(): String {
        val logEvent = JsonObject()
        logEvent.addProperty("component", component)
        logEvent.addProperty("logLevel", logLevel)
        logEvent.addProperty("message", message)
        logEvent.addProperty("timestampMillis", timestampMillis)
        logEvent.addProperty("timestamp", timestamp)
        logEvent.add("metadata", metadata)
        return logEvent.toString()
    }

    @Throws(IOException::class)
    private fun writeObject(out: ObjectOutputStream) {
        // toByteArray encodes as UTF-8 with no length prefix, so the reader relies on the JSON
        // text itself to mark where the object ends.
        out.write(toString().toByteArray())
    }

    @Throws(ClassNotFoundException::class, IOException::class)
    private fun readObject(input: ObjectInputStream) {
        // Gson builds a temporary LogMessage from the stream text, and the fields below copy its
        // values into this instance.
        val message = Gson().fromJson(InputStreamReader(input), LogMessage::class.java)
        try {
            setField("logLevel", message.logLevel)
            setField("component", message.component)
            setField("message", message.message)
            setField("timestamp", message.timestamp)
            setField("timestampMillis", LogDateFormat.getInstance().parse(message.timestamp))
            setField("metadata", message.metadata)
        } catch (e:Exception) {
            // Reflection and parse failures are rethrown as IOException, so callers see only the
            // exception types that readObject declares.
            throw IOException(e)
        }
    }

    @Throws(ObjectStreamException::class)
    private fun readObjectNoData() {
        // Nothing to restore when the stream holds no data for this class
    }

    /**
     * Each overload looks up the declared field by name and opens access only for the single
     * write. A missing name throws NoSuchFieldException.
     */
    private fun setField(fieldName: String, value: Int) {
        val field = LogMessage::class.java.getDeclaredField(fieldName)
        field.isAccessible = true
        field.set(this, value)
        field.isAccessible = false
    }
    private fun setField(fieldName: String, value: Long) {
        val field = LogMessage::class.java.getDeclaredField(fieldName)
        field.isAccessible = true
        field.set(this, value)
        field.isAccessible = false
    }

    /**
     * Covers the String, JsonElement and other reference-typed values, including nulls.
     */
    private fun setField(fieldName: String, value: Any?) {
        val field = LogMessage::class.java.getDeclaredField(fieldName)
        field.isAccessible = true
        field.set(this, value)
        field.isAccessible = false
    }
}
