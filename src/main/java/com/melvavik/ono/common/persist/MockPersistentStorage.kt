/*
 * In-memory IPersistentStorage guarded by one lock, where each write swaps in a new map.
 * Timestamps are insertion positions, and expiry is held but never applied.
 */
package com.melvavik.ono.common.persist

class MockPersistentStorage(
    override var expiry: Long?
) : IPersistentStorage {
    /**
     * Replaced on every put and remove, so a key set returned earlier is a snapshot that later
     * writes do not change.
     */
    var memory: Map<String, String> = emptyMap()
    val lockObject = Any()

    override fun get(key: String): String? {
        synchronized(lockObject) {
            return memory[key]
        }
    }

    override fun put(key: String, value: String) {
        synchronized(lockObject) {
            memory = memory + (key to value)
        }
    }

    // The insertion index stands in for a timestamp
    override fun timestamp(key: String): Long? {
        synchronized(lockObject) {
            // Position in insertion order: after putting a then b, b gives 1, and removing a
            // shifts b to 0; a missing key gives null.
            val index = keys().indexOf(key).toLong()
            return if (index < 0) null else index
        }
    }

    override fun keys(): Set<String> {
        synchronized(lockObject) {
            return memory.keys
        }
    }

    override fun remove(key: String) {
        synchronized(lockObject) {
            memory = memory - key
        }
    }

    override fun clearExpired() {
        // entries never expire in this mock
    }
}
