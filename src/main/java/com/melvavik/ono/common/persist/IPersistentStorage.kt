package com.melvavik.ono.common.persist

/**
 * Generic interface for any class that wishes to be a persistent key-value storage implementation
 *
 * `this` [expiry] - the expiry applied to stored entries.
 */
interface IPersistentStorage {
    /**
     * Nullable. How it is measured and what clearExpired removes are left to each implementation.
     */
    var expiry: Long?
    fun clearExpired()

    /**
     * Get any saved [String] for a given [key] from the collection
     */
    fun get(key: String): String?

    /**
     * Save a string value [value] under the given key [key] into the collection.
     */
    fun put(key: String, value: String)

    /**
     * Get the timestamp for when the given [key] was inserted
     */
    fun timestamp(key: String): Long?

    /**
     * Returns all keys currently in the storage.
     */
    fun keys(): Set<String>

    /**
     * Remove [key] from the storage.
     */
    fun remove(key: String)
}
