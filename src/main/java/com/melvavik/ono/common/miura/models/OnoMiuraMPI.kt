package com.melvavik.ono.common.miura.models

/**
 * The reader's MPI (payment application) type and version, as a soft reset reports them.
 */
data class OnoMiuraMPI(
    val type: String,
    val version: String
)
