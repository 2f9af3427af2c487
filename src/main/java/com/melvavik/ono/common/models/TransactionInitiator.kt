/*
 * Names a transaction's integrator; toMap keeps a null integratorUUID as a null entry.
 */
package com.melvavik.ono.common.models

data class TransactionInitiator(
	val integrator: String,
	val integratorUUID: String?,
) {
	fun toMap(): Map<String, String?> = mapOf("integrator" to integrator, "integratorUUID" to integratorUUID)
}
