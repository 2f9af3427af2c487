/*
 * Buffers the bytes sent to and received from a Datecs terminal. sendMessage appends a frame's
 * bytes to the outgoing buffer and tries one write; writeQueue pushes the next chunk.
 * queueReadData cuts whole packets out of the incoming buffer with
 * DatecsMessagePacket.fromByteArray. Both buffers are guarded by the instance lock, and reset
 * empties them together.
 */
package com.melvavik.ono.common.datecs.service.datecs

import com.melvavik.ono.common.datecs.models.DatecsMessagePacket

/**
 * Frames travel over Bluetooth LE in writes of at most [CHUNK_SIZE] bytes. Outgoing frames are
 * queued and written one chunk at a time: [write] answers false while the link is busy, and
 * [writeQueue] is called again once a write has gone through. Incoming bytes are gathered until
 * they hold whole frames.
 */
class DatecsMessageQueue(private val write: (ByteArray) -> Boolean) {
    private var outgoing = byteArrayOf()
    private var incoming = byteArrayOf()

    @Synchronized
    fun reset() {
        outgoing = byteArrayOf()
        incoming = byteArrayOf()
    }

    @Synchronized
    fun sendMessage(packet: DatecsMessagePacket) {
        outgoing += packet.toByteArray()
        writeQueue()
    }

    /**
     * Writes the next chunk, if any; it leaves the queue once the link took it.
     */
    @Synchronized
    fun writeQueue() {
        if (outgoing.isEmpty()) return
        // For example, with 45 bytes queued, three accepted writes send chunks of 20, 20 and 5
        // bytes. A refused write leaves the bytes in place, and the same chunk is tried on the
        // next call.
        val chunk = outgoing.copyOfRange(0, minOf(CHUNK_SIZE, outgoing.size))
        if (write(chunk)) {
            outgoing = outgoing.copyOfRange(chunk.size, outgoing.size)
        }
    }

    /**
     * Adds the bytes read and hands each whole frame they complete to [packetHandler].
     */
    fun queueReadData(bytes: ByteArray, packetHandler: (DatecsMessagePacket) -> Unit) {
        val packets = mutableListOf<DatecsMessagePacket>()
        synchronized(this) {
            incoming += bytes
            while (incoming.isNotEmpty()) {
                // A result of -1 ends the loop for now. Any other value drops that many bytes from
                // the front, and parsing goes on with what remains.
                val consumed = DatecsMessagePacket.fromByteArray(incoming) { packets.add(it) }
                if (consumed == -1) {
                    // Bytes with no frame start in them can never become a frame.
                    if (DatecsMessagePacket.STX !in incoming) incoming = byteArrayOf()
                    break
                }
                incoming = incoming.copyOfRange(consumed, incoming.size)
            }
        }
        // Handlers run after the lock is released, so the buffers are not held while a handler
        // works.
        packets.forEach(packetHandler)
    }

    companion object {
        const val CHUNK_SIZE = 20
    }
}
