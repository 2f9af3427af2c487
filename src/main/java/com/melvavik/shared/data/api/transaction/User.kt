/*
 * Describes a user by full name, with optional business UUID and staff id.
 */
package com.melvavik.shared.data.api.transaction

data class User(
    val businessUUID: String?,
    val fullName: String,
    val staffId: String?
)
