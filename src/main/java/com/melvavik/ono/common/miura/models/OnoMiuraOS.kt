/*
 * Holds an OS type and version and gives them back as a map.
 */
package com.melvavik.ono.common.miura.models

data class OnoMiuraOS(
    val type: String,
    val version: String
) {
    fun asMap(): Map<String, String> {
        return mapOf(
            "type" to type,
            "version" to version
        )
    }

    /**
     * The match is case-sensitive, so a type containing only lowercase "test" returns false.
     */
    fun isTest() = type.contains("TEST")
}
