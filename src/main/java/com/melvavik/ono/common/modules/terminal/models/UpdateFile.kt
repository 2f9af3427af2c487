/*
 * Describes a downloadable file by URL, MD5 checksum, size, type and version.
 */
package com.melvavik.ono.common.modules.terminal.models

data class UpdateFile(
    val url: String,
    val md5sum: String,
    val size: Int,
    val type: String,
    val version: String
)
